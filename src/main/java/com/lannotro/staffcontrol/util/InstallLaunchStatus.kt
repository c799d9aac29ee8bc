/*
 * Enumerates the four install-launch outcomes that InstallLaunchResult carries.
 */
package com.lannotro.staffcontrol.util

enum class InstallLaunchStatus {
    LAUNCHED, NEED_PERMISSION, INVALID_APK, ERROR
}
