/*
 * Lists the three values a LeaveRequest's status can take.
 */
package com.lannotro.staffcontrol.model

enum class LeaveRequestStatus {
    MENUNGGU,
    DISETUJUI,
    DITOLAK
}
