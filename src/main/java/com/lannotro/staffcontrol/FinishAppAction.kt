/*
 * Finishes the activity and those beneath it in its task; other contexts are ignored.
 */
package com.lannotro.staffcontrol

import android.app.Activity
import android.content.Context

internal class FinishAppAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        if (context is Activity) {
            context.finishAffinity()
        }
    }
}
