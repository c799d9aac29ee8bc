/*
 * Immutable message from one user to another, where timestampMillis defaults to epoch milliseconds
 * at construction, separate from the string timestamp.
 */
package com.lannotro.staffcontrol.model

data class ChatMessage(
    val id: String,
    val senderId: String,
    val senderName: String,
    val senderRole: UserRole,
    val receiverId: String,
    val receiverName: String,
    val messageText: String,
    val timestamp: String,
    val timestampMillis: Long = System.currentTimeMillis(),
    val isRead: Boolean = false
)
