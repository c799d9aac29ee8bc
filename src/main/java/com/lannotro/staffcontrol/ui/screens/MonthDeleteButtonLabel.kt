/*
 * A composable label for the per-month delete button. It holds the shared selected-month state and
 * builds its text from that month's displayName() each time it composes.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.util.YearMonthKey

internal class MonthDeleteButtonLabel(
    private val selectedMonth: MutableState<YearMonthKey>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading selectedMonth.value during composition subscribes this Text to that state, so
        // the label updates whenever the month changes.
        Text(
            text = "Hapus Absen Bulan ${selectedMonth.value.displayName()} Saja",
            color = Color(0xFFB45309),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
