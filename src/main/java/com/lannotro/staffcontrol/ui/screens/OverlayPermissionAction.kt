/*
 * Sends the user to the system screen that grants this app permission to draw over other apps. If
 * starting that activity throws, it opens this app's own details page in system settings instead.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OverlayPermissionAction(
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        try {
            val intent = Intent(
                "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + this.context.packageName)
            )
            this.context.startActivity(intent)
        } catch (e: Exception) {
            val intent2 = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            // fromParts builds the same package URI as the first attempt, but goes to the general
            // app details screen.
            intent2.data = Uri.fromParts(
                "package",
                this.context.packageName,
                null
            )
            this.context.startActivity(intent2)
        }
    }
}
