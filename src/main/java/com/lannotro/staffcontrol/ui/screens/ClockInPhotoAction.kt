/*
 * Callable tap handler that passes a record's clock-in photo to the preview callback with a fixed
 * title and a name-and-time subtitle.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AttendanceRecord

internal class ClockInPhotoAction(
    private val record: AttendanceRecord,
    private val onPreviewPhoto: (String, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // With no photo it returns at once and the callback is never called.
        val photo: String = record.clockInPhotoBase64 ?: return

        onPreviewPhoto(
            photo,
            "Foto Masuk (Clock In)",
            "${record.userName} • ${record.clockInTime ?: ""}"
        )
    }
}
