/*
 * Small bold label that shows whether a record was late, in red, or on time, in green.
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
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen

@Composable
internal fun LateStatusLabel(isLate: Boolean) {
    // Text and colour are picked together as one pair, so they cannot disagree. For example, false
    // gives "TEPAT WAKTU" in successGreen.
    val (text: String, color: Color) = if (isLate) {
        "TERLAMBAT" to dangerRed
    } else {
        "TEPAT WAKTU" to successGreen
    }

    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
