/*
 * Renders a small status label as a composable function object, where one Boolean picks both the
 * label text and its color: green when clocked in, red otherwise.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen

internal class OnDutyStatusText(
    private val isClockedIn: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments after the modifier are positional, color and then an 11 sp font size, and
        // only the font weight is passed by name.
        Text(if (isClockedIn) "\u00e2\u2014\u008f ON DUTY" else "\u00e2\u2014\u008f OFF DUTY", Modifier.padding(horizontal = 10.dp, vertical = 4.dp), if (isClockedIn) successGreen else dangerRed, 11.sp, fontWeight = FontWeight.ExtraBold)
    }
}
