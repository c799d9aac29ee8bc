/*
 * Draws the clock button's content as an icon, an 8 dp gap and a bold label, all picked from the
 * attendance flags. Finished attendance outranks every other state. Otherwise the clocked-in flag
 * picks clock-out or clock-in, and the checkout lock changes the label only while clocked in.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ClockButtonContent(
    isAttendanceFinished: Boolean, isClockedIn: Boolean, isCheckoutLocked: Boolean, remainingCooldownSeconds: Long
) {
    // The icon and the label share one colour rule: grey while locked or finished and white
    // otherwise, even when locked but not clocked in.
    Icon(
        imageVector = if (isAttendanceFinished) Icons.Default.TaskAlt else if (isClockedIn) Icons.Default.CameraAlt else Icons.Default.PhotoCamera,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = if (isCheckoutLocked || isAttendanceFinished) Color(0xFF94A3B8) else Color.White
    )
    Spacer(modifier = Modifier.width(8.dp))
    // For example, 125 remaining seconds gives "2m 5s" and 65 gives "1m 5s", with no zero padding.
    // The "10 MENIT" part stays fixed whatever the value.
    val label = if (isAttendanceFinished) {
        "PRESENSI HARI INI LENGKAP"
    } else if (isClockedIn && isCheckoutLocked) {
        // Remaining cooldown shown as minutes and seconds
        "TUNGGU 10 MENIT (${remainingCooldownSeconds / 60}m ${remainingCooldownSeconds % 60}s)"
    } else if (isClockedIn) {
        "CATAT ABSEN PULANG (CLOCK OUT)"
    } else {
        "CATAT ABSEN MASUK (CLOCK IN)"
    }
    Text(
        text = label,
        color = if (isCheckoutLocked || isAttendanceFinished) Color(0xFF94A3B8) else Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp
    )
}
