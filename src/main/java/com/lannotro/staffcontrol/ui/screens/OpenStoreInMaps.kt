/*
 * Shows a store's location in a map app. It first aims a geo URI at the Google Maps app. If no
 * activity resolves that intent, it falls back to a Google Maps web link.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lannotro.staffcontrol.model.Store

private class OpenStoreInMaps(private val store: Store, private val context: Context): ()->Unit {
    override operator fun invoke() {
        val gmapsUri =
                Uri.parse(
                        "geo:${store.latitude},${store.longitude}?q=${store.latitude},${store.longitude}(${Uri.encode(store.name)})"
                )
        val gmapsIntent = Intent(Intent.ACTION_VIEW, gmapsUri)
        gmapsIntent.setPackage("com.google.android.apps.maps")

        if (gmapsIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(gmapsIntent)
        } else {
            val browserUri =
                    Uri.parse(
                            "https://maps.google.com/?q=${store.latitude},${store.longitude}"
                    )
            context.startActivity(Intent(Intent.ACTION_VIEW, browserUri))
        }
    }
}
