package com.lannotro.staffcontrol.ui.screens

/**
 * StaffDashboardScreen's default onNavigateToStockManagement: does nothing.
 */
internal object NoOpNavigateToStockManagement : () -> Unit {
    override fun invoke() {
    }
}
