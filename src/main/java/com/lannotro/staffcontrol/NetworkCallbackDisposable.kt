/*
 * Tears down network monitoring and any in-app call feedback when the owning Compose effect is
 * disposed.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import com.lannotro.staffcontrol.util.AppNotificationHelper
import com.lannotro.staffcontrol.util.InAppCallAudioManager
import com.lannotro.staffcontrol.util.InAppCallRingtoneManager

internal class NetworkCallbackDisposable(
    private val manager: ConnectivityManager?,
    private val callback: ServerNetworkCallback,
    private val context: Context
) : DisposableEffectResult {

    override fun dispose() {
        // Unregistering throws if the callback is not currently registered; the exception is
        // swallowed so the call cleanup below always runs.
        try {
            manager?.unregisterNetworkCallback(callback)
        } catch (_: Exception) {
        }
        // These three stops run whether or not unregistering succeeded.
        InAppCallRingtoneManager.stopRinging()
        AppNotificationHelper.cancelCallNotification(context)
        InAppCallAudioManager.stopCallAudio(context)
    }
}
