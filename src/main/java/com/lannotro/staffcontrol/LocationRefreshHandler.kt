/*
 * Handles each location update by launching a coroutine in the given scope that sends the
 * coordinates, a fixed label and the current time to the cloud service for the stored user.
 */
package com.lannotro.staffcontrol

import android.location.Location
import com.lannotro.staffcontrol.util.CloudSyncService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LocationRefreshHandler(
    private val scope: CoroutineScope,
    private val cloudService: CloudSyncService,
    private val uid: String
) : (Location) -> Unit {

    override fun invoke(loc: Location) {
        scope.launch {
            // Uses device-local time, so 14:05:09 becomes "14:05:09 WIB" whatever the device's
            // time zone.
            val timeStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) + " WIB"
            cloudService.updateUserLocationInSupabase(uid, loc.latitude, loc.longitude, "Live GPS Terkini (Refresh)", timeStr)
        }
    }
}
