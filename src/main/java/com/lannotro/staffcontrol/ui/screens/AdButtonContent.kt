/*
 * Draws the label of the button that opens a sponsor ad: a browser icon, a small gap and bold text
 * counting which ad comes next out of those required.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.AdPunishment

@Composable
internal fun RowScope.AdButtonContent(item: AdPunishment) {
    // A null description keeps screen readers from announcing this decorative icon.
    Icon(
        imageVector = Icons.Default.OpenInBrowser,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    // The count names the ad about to be opened, not those done: with 2 of 5 completed it reads
    // (3/5).
    Text(
        text = "Buka Iklan Sponsor (${item.completedAdCount + 1}/${item.requiredAdCount})",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
