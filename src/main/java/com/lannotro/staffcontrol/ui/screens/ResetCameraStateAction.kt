/*
 * Cancels camera verification by hiding the dialog and clearing both the bitmap and Base64 photo.
 * These are the same three resets ClockInOutAction does after a submission, but nothing is
 * submitted.
 */
package com.lannotro.staffcontrol.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class ResetCameraStateAction(
    private val showCameraVerificationDialog: MutableState<Boolean>,
    private val capturedPhotoBitmap: MutableState<Bitmap?>,
    private val capturedPhotoBase64: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
            setShowCameraVerificationDialog(showCameraVerificationDialog, false)
            setCapturedPhotoBitmap(capturedPhotoBitmap, null)
            setCapturedPhotoBase64(capturedPhotoBase64, null)
        }
}
