/*
 * Callable tap handler that passes a record's clock-out photo to the preview callback with a fixed
 * title and a name-and-time subtitle.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AttendanceRecord

internal class ClockOutPhotoAction(
    private val record: AttendanceRecord,
    private val onPreviewPhoto: (String, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // With no photo it returns at once and the callback is never called.
        val photo: String = record.clockOutPhotoBase64 ?: return

        onPreviewPhoto(
            photo,
            "Foto Pulang (Clock Out)",
            "${record.userName} • ${record.clockOutTime ?: ""}"
        )
    }
}
