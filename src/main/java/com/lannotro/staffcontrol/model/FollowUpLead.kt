/*
 * Holds one customer lead for follow-up; unless set, it goes to the PROMOTOR role with status
 * BELUM_DIFOLLOWUP and no last follow-up time.
 */
package com.lannotro.staffcontrol.model

data class FollowUpLead(
    val id: String,
    val customerName: String,
    val whatsappNumber: String,
    val productInterest: String,
    val assignedToName: String,
    val assignedRole: UserRole = UserRole.PROMOTOR,
    val instructionFromHeadStore: String,
    val messageTemplate: String,
    val status: FollowUpStatus = FollowUpStatus.BELUM_DIFOLLOWUP,
    val lastFollowUpAt: String? = null
)
