/*
 * Records an in-app call between two users; unless set, it starts RINGING with empty start time
 * and channel and zero duration.
 */
package com.lannotro.staffcontrol.model

data class InAppCallSession(
    val id: String,        // callId
    val callerId: String,
    val callerName: String,
    val callerRole: UserRole,
    val receiverId: String,
    val receiverName: String,
    val receiverRole: UserRole,
    val status: CallStatus = CallStatus.RINGING,
    val startTime: String = "",
    val durationSeconds: Int = 0,
    val channelId: String = ""
)
