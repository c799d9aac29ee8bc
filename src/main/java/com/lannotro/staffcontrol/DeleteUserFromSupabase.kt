/*
 * Forwards a user deletion by id to CloudSyncService and discards any returned value.
 */
package com.lannotro.staffcontrol

import com.lannotro.staffcontrol.util.CloudSyncService

suspend fun deleteUserFromSupabase(cloudService: CloudSyncService, targetId: String) {
    cloudService.deleteUserFromSupabase(targetId)
}
