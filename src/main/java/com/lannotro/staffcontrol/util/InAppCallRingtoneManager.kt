package com.lannotro.staffcontrol.util

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager

object InAppCallRingtoneManager {
    private var ringtone: Ringtone? = null

    val isRinging: Boolean
        get() = ringtone?.isPlaying == true

    fun startRinging(context: Context) {
        if (isRinging) return
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(context.applicationContext, uri)?.apply {
            isLooping = true
            play()
        }
    }

    fun stopRinging() {
        ringtone?.stop()
        ringtone = null
    }
}
