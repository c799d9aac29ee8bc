/*
 * Click handler that sets the shared role filter to the given user's role, read at each click.
 */
package com.lannotro.staffcontrol.ui.screens

internal class SetFilterToCurrentUserRole(
    private val currentUser: com.lannotro.staffcontrol.model.User,
    private val selectedRoleFilter: androidx.compose.runtime.MutableState<com.lannotro.staffcontrol.model.UserRole?>
) : () -> Unit {
    override fun invoke() {
        selectedRoleFilter.value = currentUser.role
    }
}
