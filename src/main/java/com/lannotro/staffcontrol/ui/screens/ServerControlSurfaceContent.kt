/*
 * Shows the last public-access test: a status line coloured by isPublicOnline, then the URL. The
 * box reads the state holders' values directly, so it recomposes whenever their owner updates
 * them. true is green, false is red, and null falls back to the muted colour.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.textMuted

/**
 * The status box of the public-access card: the last test's result and the URL it tested.
 */
@Composable
internal fun ServerControlSurfaceContent(
    publicStatusText: MutableState<String>,
    isPublicOnline: MutableState<Boolean?>,
    publicUrl: MutableState<String>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = publicStatusText.value,
            color = when (isPublicOnline.value) {
                true -> Color(0xFF059669)
                false -> Color(0xFFDC2626)
                null -> textMuted
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Text(text = publicUrl.value, color = textMuted, fontSize = 11.sp)
    }
}
