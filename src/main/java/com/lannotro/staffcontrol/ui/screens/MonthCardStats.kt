package com.lannotro.staffcontrol.ui.screens

/**
 * Per-month attendance counts for a month card
 */
internal data class MonthCardStats(
    val recordCount: Int = 0,
    val tepatWaktu: Int = 0,
    val terlambat: Int = 0,
    val izin: Int = 0,
    val libur: Int = 0
)
