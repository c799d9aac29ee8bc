/*
 * Shows the progress of an update download as a bold percentage label above a full-width bar. Both
 * read the same int state, so a single write to it refreshes the label and the bar together.
 */
package com.lannotro.staffcontrol

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Progress of the running download: 0..99 while it streams, 100 once the file passed validation.
@Composable
internal fun DownloadProgressContent(downloadProgress: MutableIntState) {
    Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "Mengunduh pembaruan... ${downloadProgress.intValue}%",
            color = Color(0xFF166534),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The int is divided by 100f so that, for example, 50 becomes 0.5. Float division matters
        // here, because 50 / 100 in integer arithmetic would leave the bar at zero until the value
        // reaches 100.
        LinearProgressIndicator(
            progress = { downloadProgress.intValue / 100f },
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF16A34A)
        )
    }
}
