/*
 * Re-reads the device's location state into isDeviceGpsEnabled and shows a short toast when
 * location is still off.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class CheckGpsAction(
    private val context: Context,
    private val isDeviceGpsEnabled: MutableState<Boolean>,
) : (() -> Unit) {
    override operator fun invoke() {
        // The result is stored first, so any UI reading this holder updates whether or not the
        // toast appears.
        isDeviceGpsEnabled.value = checkDeviceGpsEnabled(context)
        if (!isDeviceGpsEnabled.value) {
            Toast.makeText(
                context,
                "GPS masih mati! Silakan aktifkan Lokasi di pengaturan HP Anda.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
