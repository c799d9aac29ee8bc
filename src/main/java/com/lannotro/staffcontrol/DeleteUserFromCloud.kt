/*
 * Forwards a user deletion by id straight to the cloud sync service.
 */
package com.lannotro.staffcontrol

import com.lannotro.staffcontrol.util.CloudSyncService

internal suspend fun deleteUserFromCloud(cloudService: CloudSyncService, targetId: String) {
    cloudService.deleteUserFromSupabase(targetId)
}
