/*
 * Opens a punishment's sponsor ad in an external app and records one watched ad; if nothing can
 * open the link, it hands the item to the in-app viewer through the two shared states.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.AdPunishment

internal class OpenAdAction(
    private val item: AdPunishment,
    private val context: Context,
    private val onCompleteAdWatch: (String) -> Unit,
    private val activeAdPunishment: MutableState<AdPunishment?>,
    private val isWatchingAd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only a code starting with http, in any case, is used as the link; a null code or any
        // other value falls back to the fixed address.
        val adUrl = item.adUnitCode?.takeIf { it.startsWith("http", ignoreCase = true) } ?: "https://uplcm.com/4/AD_ZONE_ID"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adUrl)))
            // Progress is recorded only after startActivity returns without throwing, so a failed
            // launch counts nothing.
            onCompleteAdWatch(item.id)
            Toast.makeText(context, "Membuka iklan sponsor! Progres sanksi berhasil dicatat.", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // No activity could open the link: fall back to the in-app ad viewer
            activeAdPunishment.value = item
            isWatchingAd.value = true
        }
    }
}
