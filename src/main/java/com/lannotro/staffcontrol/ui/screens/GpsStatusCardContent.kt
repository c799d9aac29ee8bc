/*
 * Renders a centered GPS status card whose colors and headline are chosen only by the caller's
 * isInsideRadius flag. The card does no location math: distanceMeters and storeRadius appear only
 * in the bottom text line. The same flag is also handed to GpsCircleContent and GpsBadgeContent.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.TextDark
import com.lannotro.staffcontrol.ui.theme.TextMuted

@Composable
internal fun GpsStatusCardContent(isInsideRadius: Boolean, distanceMeters: Int, storeRadius: Double) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The circle and the badge below use the same flag-driven color expression, so a change to
        // one color should be made in both places to keep them matched.
        Surface(
            modifier = Modifier.size(84.dp),
            shape = CircleShape,
            color = if (isInsideRadius) Color(0xFFDCFCE7) else Color(0xFFFEE2E2)
        ) {
            // Only the flag is passed on, so the circle's contents cannot reflect the measured
            // distance.
            GpsCircleContent(isInsideRadius)
        }

        Spacer(modifier = Modifier.height(14.dp))

        Surface(
            shape = RoundedCornerShape(20.dp),
            color = if (isInsideRadius) Color(0xFFDCFCE7) else Color(0xFFFEE2E2)
        ) {
            GpsBadgeContent(isInsideRadius)
        }

        Spacer(modifier = Modifier.height(10.dp))

        // The headline switches between two fixed strings on the same flag.
        Text(
            text = if (isInsideRadius) "Staf Berada di Dalam Area Toko" else "Peringatan: Di Luar Radius Toko",
            color = TextDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(4.dp))

        // storeRadius.toInt() drops the fraction, so a radius of 150.9 with a distance of 42 reads
        // "42 Meter (Maksimal: 150m)".
        Text(
            text = "Jarak Terukur: $distanceMeters Meter (Maksimal: ${storeRadius.toInt()}m)",
            color = TextMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
