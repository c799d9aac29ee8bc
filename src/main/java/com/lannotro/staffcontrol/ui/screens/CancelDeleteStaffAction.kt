/*
 * Cancels a pending staff deletion by setting the shared target to null, without calling any
 * delete callback.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

private class CancelDeleteStaffAction(
    private val deletingStaffTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        deletingStaffTarget.value = null
    }
}
