/*
 * Launches the Termux app when invoked, and reports a missing app or a failed launch with a toast
 * instead of throwing.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast

internal class OpenTermuxAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        try {
            // Returns null when the package is not installed or has no launchable activity, which
            // leads to the long toast below.
            val intent = context.packageManager.getLaunchIntentForPackage("com.termux")
            if (intent != null) {
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "Aplikasi Termux belum terpasang di perangkat ini", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Any launch failure is caught here and its message is shown in a short toast.
            Toast.makeText(context, "Gagal membuka Termux: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
