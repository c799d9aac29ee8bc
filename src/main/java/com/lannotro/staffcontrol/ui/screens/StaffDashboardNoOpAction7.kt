package com.lannotro.staffcontrol.ui.screens

/**
 * Does nothing; fits wherever a () -> Unit callback is required.
 */
internal object StaffDashboardNoOpAction7 : () -> kotlin.Unit {
    override fun invoke() {
    }
}
