package com.lannotro.staffcontrol.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager

// Rings the device at full alarm volume while the emergency alarm hub is shown.
object EmergencyDeviceAlarmManager {
    private var player: MediaPlayer? = null

    val isAlarmPlaying: Boolean
        get() = player != null

    fun startEmergencyAlarm(context: Context) {
        if (player != null) return
        val audioManager = context.getSystemService(AudioManager::class.java)
        audioManager?.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0)
        player = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
            setDataSource(context.applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            isLooping = true
            prepare()
            start()
        }
    }

    fun stopEmergencyAlarm(context: Context) {
        player?.run {
            stop()
            release()
        }
        player = null
    }
}
