/*
 * Confirms the deletion of the captured user, passing its id and name to the delete callback.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

private class ConfirmDeleteStaffAction(
    private val onDeleteStaff: (String, String) -> Unit,
    private val target: User,
    private val deletingStaffTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        onDeleteStaff(target.id, target.name)
        // Runs after the callback, so the pending target stays set if that callback throws.
        deletingStaffTarget.value = null
    }
}
