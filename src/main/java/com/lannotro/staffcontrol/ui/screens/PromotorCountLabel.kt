/*
 * Draws a small badge icon, a spacer and a bold label inside a Row, showing how many users are in
 * currentPromotors next to a fixed figure of 10.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User

private class PromotorCountLabel(
    private val currentPromotors: List<User>
) {
    @Composable
    fun RowScope.Content() {
        Icon(Icons.Default.Badge, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        // The count comes from the list size on each composition, so three users give "(3/10)";
        // the 10 is only text here, and nothing in this class enforces it.
        Text(
            "Kelola Promotor Toko (${currentPromotors.size}/10)",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
