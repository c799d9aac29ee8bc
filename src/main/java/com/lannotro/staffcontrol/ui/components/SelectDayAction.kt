package com.lannotro.staffcontrol.ui.components

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.AttendanceRecord

/**
 * Menandai hari yang diklik di kalender beserta catatan absensinya
 */
internal fun selectDay(
    dayNum: Int,
    record: AttendanceRecord?,
    selectedDayNumber: MutableState<Int?>,
    selectedDayRecord: MutableState<AttendanceRecord?>
) {
    selectedDayNumber.value = dayNum
    // A null record is stored as is, so the day stays selected even when it has no attendance
    // entry.
    selectedDayRecord.value = record
}
