/*
 * Immutable per-date schedule entry for one user; all fields after date default to empty, false or
 * null.
 */
package com.lannotro.staffcontrol.model

data class StaffSchedule(
    val id: String,
    val userId: String,
    val userName: String,
    val date: String,
    val dayOfWeek: String = "",
    val isOffDay: Boolean = false,
    val shiftId: String? = null,
    val shiftName: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val notes: String = ""
)
