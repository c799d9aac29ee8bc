/*
 * Bundles one user's daily entries for a month with precomputed per-category counts.
 */
package com.lannotro.staffcontrol.util

import com.lannotro.staffcontrol.model.User

data class MonthlyUserSummary(
    val user: User,
    val dailyEntries: List<DailyAttendanceEntry>,
    val countTepatWaktu: Int,
    val countTerlambat: Int,
    val countIzin: Int,
    val countLibur: Int,
    val countAlpha: Int
) {
    /**
     * Computed on every read from the two counts; for example, 18 and 3 give 21.
     */
    val totalHadir: Int get() = countTepatWaktu + countTerlambat
}
