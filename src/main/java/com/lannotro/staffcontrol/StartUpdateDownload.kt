/*
 * Callable that downloads an update in a coroutine and then tries to install it. It reports
 * progress, errors and the downloaded file through Compose state shared with the caller.
 */
package com.lannotro.staffcontrol

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.AppUpdateManager
import com.lannotro.staffcontrol.util.InstallLaunchStatus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartUpdateDownload(
    private val coroutineScope: CoroutineScope,
    private val isDownloadingUpdate: MutableState<Boolean>,
    private val updateErrorMessage: MutableState<String?>,
    private val downloadProgress: MutableIntState,
    private val context: Context,
    private val info: AppUpdateInfo,
    private val downloadedApkReady: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        // Reset state before launching so a retry starts without a stale error or old progress.
        isDownloadingUpdate.value = true
        updateErrorMessage.value = null
        downloadProgress.intValue = 0
        coroutineScope.launch {
            // Each progress value from the callback goes straight into the shared progress state.
            val result =
                AppUpdateManager.downloadAndInstallApk(
                    context,
                    info.downloadUrl,
                    { p -> downloadProgress.intValue = p },
                )
            result
                .onSuccess { file ->
                    isDownloadingUpdate.value = false
                    // The file is kept even when installation fails to launch, so it stays
                    // available.
                    downloadedApkReady.value = file
                    val launch = AppUpdateManager.installApk(context, file)
                    // Any status other than LAUNCHED shows the manager's message as the error.
                    if (launch.status != InstallLaunchStatus.LAUNCHED) {
                        updateErrorMessage.value = launch.message
                    }
                }.onFailure { e ->
                    isDownloadingUpdate.value = false
                    // Falls back to a fixed text when the exception has no localized message.
                    updateErrorMessage.value = "Gagal mengunduh: ${e.localizedMessage ?: "Kesalahan jaringan"}"
                }
        }
    }
}
