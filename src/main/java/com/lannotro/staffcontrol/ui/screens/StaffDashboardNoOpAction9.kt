/*
 * Empty singleton action for any required () -> Unit callback.
 */
package com.lannotro.staffcontrol.ui.screens

internal object StaffDashboardNoOpAction9 : () -> Unit {
    override fun invoke() {
    }
}
