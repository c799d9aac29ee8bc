package com.lannotro.staffcontrol.ui.screens

/**
 * The state holds one optional role, so no filter ever selects two roles at once.
 */
internal class ClearRoleFilter(
    private val selectedRoleFilter: androidx.compose.runtime.MutableState<com.lannotro.staffcontrol.model.UserRole?>
) : () -> Unit {
    // A null filter shows tasks of all roles
    override fun invoke() {
        selectedRoleFilter.value = null
    }
}
