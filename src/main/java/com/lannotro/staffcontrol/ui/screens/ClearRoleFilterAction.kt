/*
 * Click handler that writes null into the shared role filter state, which RoleFilterSection shows
 * as the "all" chip being selected.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.UserRole

class ClearRoleFilterAction(
    private val selectedRoleFilterDelegate: MutableState<UserRole?>
) : () -> Unit {
    override fun invoke() {
        selectedRoleFilterDelegate.value = null
    }
}
