/*
 * Draws the Riwayat tab's content inline: an icon, a 4 dp gap and a label counting the list passed
 * in, so the number follows whatever list the caller supplies.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.StaffTask

@Composable
fun RowScope.RiwayatTabLabel(completedConfigTasks: List<StaffTask>) {
    // The icon has no content description, so accessibility services read only the text label
    // beside it.
    Icon(
        imageVector = Icons.Default.History,
        contentDescription = null,
        modifier = Modifier.size(13.dp)
    )
    Spacer(Modifier.width(4.dp))
    // For example, a list of five tasks renders "Riwayat (5)", and an empty list renders "Riwayat
    // (0)".
    Text("Riwayat (${completedConfigTasks.size})", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
}
