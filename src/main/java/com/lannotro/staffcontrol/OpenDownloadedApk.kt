package com.lannotro.staffcontrol

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.util.AppUpdateManager
import com.lannotro.staffcontrol.util.InstallLaunchStatus
import java.io.File

/**
 * Starts the installer for the downloaded APK; any status other than LAUNCHED shows its message.
 */
internal class OpenDownloadedApk(
    private val context: Context,
    private val downloadedApkReady: MutableState<File?>,
    private val updateErrorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val file = downloadedApkReady.value ?: return
        val launch = AppUpdateManager.installApk(context, file)
        if (launch.status != InstallLaunchStatus.LAUNCHED) {
            updateErrorMessage.value = launch.message
        }
    }
}
