package com.lannotro.staffcontrol.ui.screens

/**
 * StaffDashboardScreen's default onNavigateToServerControl: does nothing.
 */
internal object NoOpNavigateToServerControl : () -> Unit {
    override fun invoke() {
    }
}
