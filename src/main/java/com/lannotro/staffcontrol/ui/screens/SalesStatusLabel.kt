/*
 * Renders a small status tag for one sales report: "VALIDATED" in success green when
 * verifiedByHeadStore is true, otherwise "UNVERIFIED" in warning amber.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.warningAmber

internal class SalesStatusLabel(private val sale: SalesReport) {
    @Composable
    operator fun invoke() {
        // Text and color branch on the same flag, so they always match; the padding sits on the
        // Text itself, with no background or border behind it.
        Text(
            text = if (sale.verifiedByHeadStore) "VALIDATED" else "UNVERIFIED",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (sale.verifiedByHeadStore) successGreen else warningAmber,
            fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
