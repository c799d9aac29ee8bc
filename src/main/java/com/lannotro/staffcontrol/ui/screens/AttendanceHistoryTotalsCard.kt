/*
 * Builds lazy-list item content for a dark card that shows four totals side by side, one per
 * status. The caller supplies the counts, and this code only turns each into text and passes it to
 * SummaryStat with a label and a colour.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.ui.theme.brandDarkSlate

/**
 * The shadow and the card use the same 16 dp rounded shape, so the shadow follows the card's
 * rounded corners.
 */
@Composable
internal fun AttendanceHistoryTotalsCard(
    totalTepatWaktu: Int,
    totalTerlambat: Int,
    totalIzin: Int,
    totalLibur: Int
): @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(16.dp)
                ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = brandDarkSlate)
        ) {
            // SpaceEvenly leaves equal gaps around all four stats, and the 8 dp horizontal padding
            // keeps the outer ones off the card edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp, horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Counts are shown with toString, so there is no grouping or limit, and a negative
                // total keeps its minus sign. Each colour is a fixed literal, not a theme value.
                SummaryStat(label = "TEPAT WAKTU", value = totalTepatWaktu.toString(), valueColor = Color(0xFF4ADE80))
                SummaryStat(label = "TERLAMBAT", value = totalTerlambat.toString(), valueColor = Color(0xFFFBBF24))
                SummaryStat(label = "IZIN / CUTI", value = totalIzin.toString(), valueColor = Color(0xFF60A5FA))
                SummaryStat(label = "LIBUR", value = totalLibur.toString(), valueColor = Color(0xFFC084FC))
            }
        }
    }
