package com.lannotro.staffcontrol.ui.screens

/**
 * StaffDashboardScreen's default onNavigateToRoleMenu: does nothing.
 */
internal object NoOpNavigateToRoleMenu : () -> Unit {
    override fun invoke() {
    }
}
