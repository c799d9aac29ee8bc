/*
 * Builds slot content for a compact padded label in the primary blue that shows a monthly
 * summary's totalHadir count.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.util.MonthlyUserSummary

/**
 * totalHadir is inserted as it is, with no formatting and no plural handling, so zero shows as "0"
 * with the same suffix.
 */
@Composable
internal fun MonthlySummaryHadirText(summary: MonthlyUserSummary): @Composable () -> Unit = {
            Text(
                "Hadir: ${summary.totalHadir} hr",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = primaryBlue,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
