/*
 * Holds one staff leave request; unless given, status starts as MENUNGGU, approverFeedback is
 * null, and staffId and createdAt are empty.
 */
package com.lannotro.staffcontrol.model

data class LeaveRequest(
    val id: String,
    val staffId: String = "",
    val staffName: String,
    val department: String,
    val type: String,
    val dateRange: String,
    val reason: String,
    val status: LeaveRequestStatus = LeaveRequestStatus.MENUNGGU,
    val approverFeedback: String? = null,
    val createdAt: String = ""
)
