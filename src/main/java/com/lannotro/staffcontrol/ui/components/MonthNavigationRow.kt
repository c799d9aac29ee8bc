/*
 * Renders a month header whose arrow buttons move a shared Calendar state back or forward one
 * month. Each click writes a new Calendar into calendarMonth, then clears the selected day number
 * and record so that no day from the month just left stays highlighted or shown in the footer. The
 * title is passed in rather than computed here, so the caller must derive it from calendarMonth
 * for the label to follow the arrows.
 */
package com.lannotro.staffcontrol.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.AttendanceRecord

import java.util.Calendar

/**
 * Row navigasi bulan: tombol "previous" & "next" + label "Juli 2025"
 */
@Composable
internal fun MonthNavigationRow(
    currentMonthTitle:  String,
    calendarMonth:      MutableState<Calendar>,
    selectedDayRecord:  MutableState<AttendanceRecord?>,
    selectedDayNumber:  MutableState<Int?>
) {
    // Both buttons clone the Calendar before adding a month, so a new object is written to the
    // state instead of the held instance being changed in place. Calendar.add carries across
    // years, so January 2025 minus one month becomes December 2024.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Bulan sebelumnya
        IconButton(
            onClick  = {
                val newMonth = calendarMonth.value.clone() as Calendar
                newMonth.add(Calendar.MONTH, -1)
                calendarMonth.value = newMonth
                selectedDayRecord.value = null
                selectedDayNumber.value = null
            },
            modifier = Modifier.size(36.dp)
        ) {
            // The content description is the only label screen readers get for this text-less
            // button.
            Icon(
                Icons.Default.ChevronLeft,
                contentDescription = "Bulan sebelumnya",
                tint = Color.LightGray
            )
        }

        // Judul bulan/tahun
        Text(
            text       = currentMonthTitle,
            fontSize   = 14.sp,
            fontWeight = FontWeight.Bold,
            color      = Color(0xFF1E293B)
        )

        // Bulan berikutnya
        IconButton(
            onClick  = {
                val newMonth = calendarMonth.value.clone() as Calendar
                newMonth.add(Calendar.MONTH, 1)
                calendarMonth.value = newMonth
                selectedDayRecord.value = null
                selectedDayNumber.value = null
            },
            modifier = Modifier.size(36.dp)
        ) {
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = "Bulan berikutnya",
                tint = Color.LightGray
            )
        }
    }
}
