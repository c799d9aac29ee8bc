/*
 * Records one intern's logbook entry; it starts unapproved, with no mentor feedback and an empty
 * creation time.
 */
package com.lannotro.staffcontrol.model

data class InternLogbook(
    val id: String,
    val internId: String,
    val internName: String,
    val date: String,
    val activityTitle: String,
    val learningOutput: String,
    val mentorFeedback: String? = null,
    val isApprovedByMentor: Boolean = false,
    val createdAt: String = ""
)
