/*
 * Shows a small bold status tag for an ad punishment, green once completed and red while ads must
 * still be watched.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen

@Composable
internal fun CompletionLabel(isCompleted: Boolean) {
    // Text and color switch on the same flag, so the completed text never appears in red.
    Text(text = if (isCompleted) "LUNAS / SELESAI" else "WAJIB NONTON",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = if (isCompleted) successGreen else dangerRed,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
