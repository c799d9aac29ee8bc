/*
 * Click handler for one role chip: invoking it stores its fixed role in the shared filter state,
 * making that chip the selected one.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.UserRole

class RoleFilterSelectAction(
    private val role: UserRole,
    private val selectedRoleFilterDelegate: MutableState<UserRole?>
) : () -> Unit {
    override fun invoke() {
        selectedRoleFilterDelegate.value = role
    }
}
