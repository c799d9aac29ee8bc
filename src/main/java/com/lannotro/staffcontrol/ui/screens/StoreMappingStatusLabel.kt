/*
 * Draws a small bold status tag for a store. If a latitude is set, it shows green text with the
 * radius; otherwise it shows red "BELUM ADA TITIK".
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen

internal class StoreMappingStatusLabel(private val store: Store) {
    @Composable
    operator fun invoke() {
        Text(
            if (store.latitude != null) "MAPPED (${store.radiusMeters}m)" else "BELUM ADA TITIK",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = if (store.latitude != null) successGreen else dangerRed,
            fontSize = 9.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
