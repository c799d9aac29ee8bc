package com.lannotro.staffcontrol

import android.content.Context
import com.lannotro.staffcontrol.model.CallStatus
import com.lannotro.staffcontrol.model.InAppCallSession
import com.lannotro.staffcontrol.util.AppNotificationHelper
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.InAppCallAudioManager
import com.lannotro.staffcontrol.util.InAppCallRingtoneManager

/**
 * Follows the shared call session for the logged-in user: the callee of a ringing call hears the
 * ringtone and gets the incoming-call notification; both sides of a connected call run the call
 * audio through the server's /api/voice. Anything else stops all three.
 */
internal fun followCallSession(context: Context, storage: AppStorageManager, call: InAppCallSession?, myId: String?) {
    val isMine = call != null && myId != null && (call.callerId == myId || call.receiverId == myId)
    if (isMine && call!!.status == CallStatus.RINGING && call.receiverId == myId) {
        InAppCallRingtoneManager.startRinging(context)
        AppNotificationHelper.showCallNotification(context, call.callerName)
    } else {
        InAppCallRingtoneManager.stopRinging()
        AppNotificationHelper.cancelCallNotification(context)
    }
    if (isMine && call!!.status == CallStatus.CONNECTED) {
        val serverBase = if (storage.isTabletServerEnabled()) "http://127.0.0.1:8085" else storage.loadServerUrl()
        InAppCallAudioManager.startCallAudio(context, call.channelId, isCaller = call.callerId == myId, serverBase = serverBase)
    } else {
        InAppCallAudioManager.stopCallAudio(context)
    }
}
