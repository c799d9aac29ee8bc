package com.lannotro.staffcontrol.util

/**
 * One day of a person's month in the recap. status is one of the codes of
 * MonthlyAttendanceExcelExporter: H (on time), T (late), I (leave), L (day off), A (absent) or "-"
 * (a day still to come); the clock times are those of the day's record, if any.
 */
data class DailyAttendanceEntry(
    val day: Int,
    val status: String,
    val clockInTime: String? = null,
    val clockOutTime: String? = null
)
