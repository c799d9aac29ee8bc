/*
 * Asks AppUpdateManager whether a newer build exists. It reports the outcome through short toasts,
 * or fills the Compose state that opens an update dialog.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.AppUpdateManager

suspend fun checkAppUpdate(context: Context, appUpdateInfo: MutableState<AppUpdateInfo?>, showUpdateDialog: MutableState<Boolean>) {
    Toast.makeText(context, "Memeriksa pembaruan sistem...", Toast.LENGTH_SHORT).show()
    AppUpdateManager.checkForUpdate(
        context = context,
        currentVersionCode = 147
    ).fold(
        onSuccess = { info ->
            if (info.hasUpdate && info.latestVersionCode > 147) {
                // The update info is set before the dialog flag, so the dialog reads a filled
                // value. This branch runs only when hasUpdate is true and latestVersionCode
                // exceeds the constant passed in.
                appUpdateInfo.value = info
                showUpdateDialog.value = true
            } else {
                Toast.makeText(context, "Aplikasi Anda sudah versi terbaru (v10.1)", Toast.LENGTH_SHORT).show()
            }
        },
        onFailure = { e ->
            Toast.makeText(context, "Gagal cek update: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    )
}
