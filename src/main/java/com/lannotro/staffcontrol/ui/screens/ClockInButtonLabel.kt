/*
 * Builds the bold 12sp label of the clock-in button, picking one of three texts from the radius
 * flag and the clock-in state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ClockInButtonLabel(
    isWithinAllowedRadius: Boolean,
    currentDistanceMeters: Int,
    clockInActionState: MutableState<Boolean>
) {
    // The radius check wins over the clock-in state: outside it, a distance of 140 shows "Di Luar
    // Radius (140m)".
    Text(
        text = if (!isWithinAllowedRadius) {
            "Di Luar Radius (${currentDistanceMeters}m)"
        } else {
            if (isClockInAction(clockInActionState)) "Kirim Absen Masuk" else "Kirim Absen Pulang"
        },
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
