/*
 * Bundles the scope, the shared UI state holders, the context and storage into one object that can
 * be called with no arguments, so a click handler can start the public tunnel status check. Each
 * call forwards the same state holders unchanged to checkPublicTunnelStatus.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.util.AppStorageManager
import kotlinx.coroutines.CoroutineScope

internal class CheckPublicTunnelStatusAction(
    private val scope: CoroutineScope,
    private val isTesting: MutableState<Boolean>,
    private val publicStatusText: MutableState<String>,
    private val context: Context,
    private val storage: AppStorageManager,
    private val localIp: MutableState<String>,
    private val publicUrl: MutableState<String>,
    private val isPublicOnline: MutableState<Boolean?>
) : () -> Unit {
    override fun invoke() {
        // The fields are MutableState holders, not snapshots of their values, so each click passes
        // the live state objects and sees the latest values.
        checkPublicTunnelStatus(
            scope = scope,
            isTesting = isTesting,
            publicStatusText = publicStatusText,
            context = context,
            storage = storage,
            localIp = localIp,
            publicUrl = publicUrl,
            isPublicOnline = isPublicOnline
        )
    }
}
