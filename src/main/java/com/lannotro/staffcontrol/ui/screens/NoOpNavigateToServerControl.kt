package com.lannotro.staffcontrol.ui.screens

/**
 * StaffDashboardScreen's default onNavigateToServerControl: does nothing.
 */
internal object NoOpNavigateToServerControl : () -> kotlin.Unit {
    override fun invoke() {
    }
}
