package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the server at the public URL for its version (GET /api/version) and reports whether it
 * answered. The device's own IP is refreshed too, for the local address shown beside it.
 */
internal suspend fun testPublicAccess(
    isTesting: MutableState<Boolean>,
    publicStatusText: MutableState<String>,
    context: Context,
    storage: AppStorageManager,
    localIp: MutableState<String>,
    publicUrl: MutableState<String>,
    isPublicOnline: MutableState<Boolean?>
) {
    isTesting.value = true
    publicUrl.value = storage.loadServerUrl()
    localIp.value = LannotroTabletServerService.getDeviceIp(context)
    val root = publicUrl.value.trim().trimEnd('/').substringBefore("/api/")
    val code = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL("$root/api/version").openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.responseCode.also { connection.disconnect() }
        }.getOrDefault(-1)
    }
    isPublicOnline.value = code in 200..299
    publicStatusText.value = if (code in 200..299) {
        "ONLINE: server dapat diakses di $root"
    } else {
        "OFFLINE: server tidak dapat diakses di $root"
    }
    isTesting.value = false
}

internal fun checkPublicTunnelStatus(
    scope: CoroutineScope,
    isTesting: MutableState<Boolean>,
    publicStatusText: MutableState<String>,
    context: Context,
    storage: AppStorageManager,
    localIp: MutableState<String>,
    publicUrl: MutableState<String>,
    isPublicOnline: MutableState<Boolean?>
) {
    scope.launch { testPublicAccess(isTesting, publicStatusText, context, storage, localIp, publicUrl, isPublicOnline) }
}
