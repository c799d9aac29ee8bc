/*
 * Callable that passes this update's download URL to AppUpdateManager so it opens in a browser.
 */
package com.lannotro.staffcontrol

import android.content.Context
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.AppUpdateManager

internal class OpenDownloadInBrowser(
    private val context: Context,
    private val info: AppUpdateInfo,
) : () -> Unit {
    override fun invoke() {
        AppUpdateManager.openDownloadInBrowser(context, info.downloadUrl)
    }
}
