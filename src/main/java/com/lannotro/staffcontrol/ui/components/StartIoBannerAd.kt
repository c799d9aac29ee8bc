/*
 * Wraps the Start.io Banner view in a Compose layout so any screen can show an ad. A full-width
 * Box with rounded clipping and vertical padding hosts an AndroidView that creates the banner.
 */
package com.lannotro.staffcontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.startapp.sdk.ads.banner.Banner

/**
 * Start.io Banner Ad Composable
 * Plug-and-Play component - place this on any screen to show ads
 * 
 * Features:
 * - Full-width banner on a transparent background
 * - Rounded corners
 */
@Composable
fun StartIoBannerAd(
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so the caller's size and placement rules apply before
    // these. Then clip rounds the box to 8.dp ahead of the background and the 4.dp vertical
    // padding, so the padding sits inside the clipped shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Transparent)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        // The factory runs only when the view is first created, not on each recomposition. One
        // Banner lives as long as this composable stays in the composition, and with no update
        // lambda nothing is pushed into it afterwards.
        AndroidView(
            factory = { context ->
                Banner(context)
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
