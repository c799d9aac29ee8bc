/*
 * Sends a user's coordinates, place name and caller-supplied time to the cloud by id; nothing
 * local changes.
 */
package com.lannotro.staffcontrol

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.CloudSyncService

suspend fun updateUserLocation(cloudService: CloudSyncService, user: User, lat: Double, lng: Double, locName: String, nowTime: String) {
    cloudService.updateUserLocationInSupabase(user.id, lat, lng, locName, nowTime)
}
