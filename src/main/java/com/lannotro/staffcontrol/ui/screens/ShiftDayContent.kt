/*
 * Draws one day's cell in a staff schedule grid. An off day shows two red labels. Any other day
 * shows the shift name and hours, both parsed from the string that getEffectiveShiftForDay returns
 * for this staff member and day.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.textMuted

@Composable
fun ShiftDayContent(isOff: Boolean, staff: User, day: String, staffSchedules: List<StaffSchedule>) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 4.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When isOff is true, staffSchedules, staff and day are not read.
        if (isOff) {
            // HARI LIBUR: Warna Merah Mencolok
            Text(
                text = "LIBUR",
                color = dangerRed,
                fontSize = 9.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                text = "(OFF)",
                color = dangerRed.copy(alpha = 0.8f),
                fontSize = 7.5.sp
            )
        } else {
            // The shift name is whatever comes before the first "(", trimmed. For example, "Shift
            // Siang (13:00 - 21:00)" gives "Shift Siang". A blank string, or one that starts with
            // "(", falls back to "Shift Pagi".
            val shiftValue = getEffectiveShiftForDay(staffSchedules, staff, day)
            val shiftName = shiftValue.substringBefore("(").trim().ifBlank { "Shift Pagi" }

            // Paksa 1 baris untuk Nama Shift (Warna Hijau)
            Text(
                text = shiftName,
                color = Color(0xFF15803D),
                fontSize = 9.sp,
                fontWeight = FontWeight.ExtraBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // Jam shift (Warna Abu-abu halus)
            val timeRange = Regex("""\d{1,2}:\d{2}\s*-\s*\d{1,2}:\d{2}""").find(shiftValue)?.value ?: "08:00 - 17:00"
            // The hours are the first match of H:MM-H:MM, with spaces allowed around the dash. For
            // example, "Shift Siang (13:00 - 21:00)" gives "13:00 - 21:00". If nothing matches,
            // the text shows "08:00 - 17:00".
            Text(
                text = timeRange,
                color = textMuted,
                fontSize = 7.5.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
