/*
 * Submits a clock-in or clock-out as a no-argument callback. It stops when outside the radius or
 * when no photo is captured. Otherwise it passes the formatted time, the photo string and the
 * coordinates to the caller's handler, then clears the camera state. The radius flag and distance
 * are plain values fixed when the action is built, while the state holders are read each time it
 * runs.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import com.lannotro.staffcontrol.util.TrustedTimeManager

internal class ClockInOutAction(
    private val isWithinAllowedRadius: Boolean,
    private val context: Context,
    private val currentDistanceMeters: Int,
    private val timeFormat: SimpleDateFormat,
    private val onToggleClockInOut: (String, String, String) -> Unit,
    private val capturedPhotoBase64: MutableState<String?>,
    private val currentGpsLat: MutableDoubleState,
    private val currentGpsLng: MutableDoubleState,
    private val showCameraVerificationDialog: MutableState<Boolean>,
    private val capturedPhotoBitmap: MutableState<Bitmap?>
) : () -> Unit {
    override fun invoke() {
            // Outside the radius, a long toast reports the distance and nothing else happens.
            if (!isWithinAllowedRadius) {
                Toast.makeText(
                    context,
                    "Gagal Absen: Jarak Anda (${currentDistanceMeters}m) di luar radius batas 100m dari toko!",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            val base64 = getCapturedPhotoBase64(capturedPhotoBase64)
            // Without a photo the action returns silently, leaving the dialog and stored photo as
            // they are.
            if (base64 == null) return
            // The trusted time is read when the action is invoked, not when it is built.
            val currentTimeStr = timeFormat.format(TrustedTimeManager.getTrustedCurrentDate())
            // Both coordinates are joined into one string, separated by a comma and a space.
            val gpsStr = "${getCurrentGpsLat(currentGpsLat)}, ${getCurrentGpsLng(currentGpsLng)}"

            onToggleClockInOut(currentTimeStr, base64, gpsStr)

            // The state is cleared only after the handler returns, so a handler that throws leaves
            // the dialog and photo in place.
            setShowCameraVerificationDialog(showCameraVerificationDialog, false)
            setCapturedPhotoBitmap(capturedPhotoBitmap, null)
            setCapturedPhotoBase64(capturedPhotoBase64, null)
        }
}
