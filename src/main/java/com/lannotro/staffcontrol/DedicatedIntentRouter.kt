package com.lannotro.staffcontrol

import android.content.Context
import android.content.Intent
import android.util.Log
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.util.AppStorageManager

/**
 * Carries out a LannotroCommands request: starting the tablet server also turns on tablet-server
 * mode, reset restarts it, and open brings up the staff app.
 */
object DedicatedIntentRouter {
    fun sendControlRequest(context: Context, request: String, source: String) {
        Log.i("DedicatedIntentRouter", "$request from $source")
        when (request.substringBefore(':')) {
            "START_SERVERS" -> {
                AppStorageManager(context).saveIsTabletServerEnabled(true)
                LannotroTabletServerService.startServer(context)
            }
            "RESET_SERVERS" -> {
                LannotroTabletServerService.stopServer(context)
                LannotroTabletServerService.startServer(context)
            }
            "OPEN_STAFF_APP" -> context.startActivity(
                Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
