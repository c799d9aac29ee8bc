/*
 * Opens the system request to exempt this app from battery optimization, addressed to this app's
 * package. If starting that request throws, it opens the general battery optimization settings
 * list instead.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class BatteryOptimizationAction(
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        try {
            val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
            intent.data = Uri.parse("package:" + this.context.packageName)
            this.context.startActivity(intent)
        } catch (e: Exception) {
            this.context.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
        }
    }
}
