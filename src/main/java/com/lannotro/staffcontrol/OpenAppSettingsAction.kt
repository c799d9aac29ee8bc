/*
 * Callback that opens the system app-details settings screen for this app's own package.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenAppSettingsAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        try {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            // NEW_TASK is needed because the context may not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {}
    }
}
