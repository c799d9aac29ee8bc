/*
 * Keys a year and month, sorts them in calendar order, and names them for display or file names.
 */
package com.lannotro.staffcontrol.util

data class YearMonthKey(val year: Int, val month: Int) : Comparable<YearMonthKey> {
    override fun compareTo(other: YearMonthKey): Int {
        // Year decides first, so 2023/12 sorts before 2024/1 even though 12 > 1.
        if (year != other.year) return year.compareTo(other.year)
        return month.compareTo(other.month)
    }

    fun displayName(): String = "${MonthlyAttendanceExcelExporter.indonesianMonthName(month)} $year"
    fun fileSlug(): String = "${MonthlyAttendanceExcelExporter.indonesianMonthName(month)}_$year"
}
