package com.lannotro.staffcontrol.ui.screens

/**
 * StaffDashboardScreen's default onNavigateToGps: does nothing.
 */
internal object NoOpNavigateToGps : () -> Unit {
    override fun invoke() {
    }
}
