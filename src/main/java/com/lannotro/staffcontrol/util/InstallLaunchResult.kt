/*
 * Pairs an install-launch status with an optional accompanying message text.
 */
package com.lannotro.staffcontrol.util

data class InstallLaunchResult(
    val status: InstallLaunchStatus,
    val message: String = ""
)
