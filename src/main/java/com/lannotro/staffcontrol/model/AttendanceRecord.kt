/*
 * Immutable per-date attendance entry for one user: clock-in and clock-out times, locations,
 * optional Base64 photos and coordinates, and status flags.
 */
package com.lannotro.staffcontrol.model

/**
 * When omitted, clockInTimestamp takes the current epoch milliseconds at construction, while
 * copy() carries the existing value over.
 */
data class AttendanceRecord(
    val id: String,
    val userId: String,
    val userName: String = "Rudi Hartanto",
    val date: String,
    val clockInTime: String?,
    val clockOutTime: String?,
    val clockInLocation: String?,
    val clockOutLocation: String? = null,
    val clockInPhotoBase64: String? = null,
    val clockOutPhotoBase64: String? = null,
    val clockInCoordinates: String? = null,
    val clockOutCoordinates: String? = null,
    val isWithinOfficeRadius: Boolean = true,
    val note: String = "",
    val clockInTimestamp: Long = System.currentTimeMillis(),
    val attendanceStatus: String = "TEPAT WAKTU",
    val isEarlyDeparture: Boolean = false
)
