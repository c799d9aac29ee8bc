package com.lannotro.staffcontrol.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

object AppNotificationHelper {
    private const val CHAT_CHANNEL_ID = "lannotro_chat"
    private const val CALL_CHANNEL_ID = "lannotro_call"
    private const val CALL_NOTIFICATION_ID = 7001

    private fun manager(context: Context, channelId: String, channelName: String, importance: Int): NotificationManager {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
        return manager
    }

    fun showChatNotification(context: Context, senderName: String, messageText: String, senderId: String, isGroup: Boolean) {
        val title = if (isGroup) "$senderName (Grup)" else senderName
        val notification = NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(messageText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        manager(context, CHAT_CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH)
            .notify(senderId.hashCode(), notification)
    }

    fun showCallNotification(context: Context, callerName: String) {
        val notification = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle("Panggilan Masuk")
            .setContentText(callerName)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()
        manager(context, CALL_CHANNEL_ID, "Panggilan", NotificationManager.IMPORTANCE_HIGH)
            .notify(CALL_NOTIFICATION_ID, notification)
    }

    fun cancelCallNotification(context: Context) {
        context.getSystemService(NotificationManager::class.java)?.cancel(CALL_NOTIFICATION_ID)
    }
}
