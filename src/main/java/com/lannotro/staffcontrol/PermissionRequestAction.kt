/*
 * Callback that requests all permissions currently listed as missing in one launch.
 */
package com.lannotro.staffcontrol

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PermissionRequestAction(
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val missingPermissions: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        // State is read on each call, so list updates apply.
        permissionLauncher.launch(missingPermissions.value.toTypedArray())
    }
}
