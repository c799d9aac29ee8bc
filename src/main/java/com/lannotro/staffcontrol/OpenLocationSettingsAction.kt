/*
 * Opens the system location source settings screen through a callable object that can be used
 * wherever a () -> Unit is expected.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.content.Intent
import android.provider.Settings

class OpenLocationSettingsAction(private val context: Context) : (() -> Unit) {
    override operator fun invoke() {
        try {
            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Exception) {
            // No location settings screen available; ignore.
        }
    }
}
