/*
 * Builds the content of a lazy-list item that titles the per-person recap with the selected
 * month's display name in upper case.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.YearMonthKey

/**
 * The state is read inside the returned lambda, so the header follows later month changes.
 */
@Composable
internal fun AttendanceHistoryMonthHeader(selectedMonth: MutableState<YearMonthKey>): @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "REKAP PER ORANG (${selectedMonth.value.displayName().uppercase()})",
            color = textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 0.8.sp
        )
    }
