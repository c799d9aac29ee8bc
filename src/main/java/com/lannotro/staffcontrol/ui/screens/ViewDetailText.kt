/*
 * Renders the fixed "Lihat Detail" label, whose color alone depends on whether today is off: a
 * blue shade when true, a green shade otherwise.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ViewDetailText(
    private val isTodayOff: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both ARGB literals carry alpha FF, so the text is fully opaque. Color and the 10 sp size
        // are passed positionally after the modifier.
        Text("Lihat Detail", Modifier.padding(horizontal = 8.dp, vertical = 4.dp), Color(if (isTodayOff) 0xFF1D4ED8 else 0xFF15803D), 10.sp, fontWeight = FontWeight.ExtraBold)
    }
}
