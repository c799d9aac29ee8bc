/*
 * Shows a small bold status tag for the selected calendar day, read from the shared
 * selected-record state.
 */
package com.lannotro.staffcontrol.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.AttendanceRecord

/**
 * Label status yang dipilih di footer kalender
 */
@Composable
internal fun ClockStatusLabel(
    selectedDayRecord: MutableState<AttendanceRecord?>
) {
    // Text and colour test the same condition, so they always match: a record with a clock-out
    // time gets the green tag, while a record without one, or no selection at all (null), gets the
    // amber one.
    Text(
        text = if (selectedDayRecord.value?.clockOutTime != null) "HADIR LENGKAP" else "BELUM PULANG",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 9.sp,
        fontWeight = FontWeight.ExtraBold,
        color = Color(if (selectedDayRecord.value?.clockOutTime != null) 0xFF15803D else 0xFFB45309) // Green for full, Amber for pending
    )
}
