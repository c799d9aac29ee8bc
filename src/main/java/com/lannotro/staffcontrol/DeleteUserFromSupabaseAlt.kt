/*
 * Makes the same forwarding call as deleteUserFromSupabase, passing the target id unchanged.
 */
package com.lannotro.staffcontrol

import com.lannotro.staffcontrol.util.CloudSyncService

suspend fun deleteUserFromSupabaseAlt(cloudService: CloudSyncService, targetId: String) {
    cloudService.deleteUserFromSupabase(targetId)
}
