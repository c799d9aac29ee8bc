/*
 * Draws a full-width row of two equal buttons that share one MutableIntState. The left button is
 * filled with headStoreColor when the state holds 0, and the right one is filled with successGreen
 * when it holds 1. Each button's onClick is an object built from that same state, and each label
 * is built from its own task list, so the caller owns both the selection and the lists. The colors
 * read intValue during composition, so changing the state from anywhere recomposes both buttons
 * with the highlight moved. Any value other than 0 or 1 leaves both buttons in the muted surfaceBg
 * style.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lannotro.staffcontrol.model.StaffTask

// Tab switcher between ongoing (0) and completed (1) config tasks.
@Composable
internal fun HeadStoreJobdeskConfigRow(
    headStoreColor: Color,
    selectedSectionTab: MutableIntState,
    ongoingConfigTasks: List<StaffTask>,
    completedConfigTasks: List<StaffTask>,
) {
    // The 4 dp spacing plus weight(1f) on each child splits the width evenly, so both buttons keep
    // the same size whatever their labels hold.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // This button is active only when intValue is 0, and zero vertical padding leaves the
        // whole 40 dp height to the label.
        Button(
            onClick = SelectJobdeskTab(selectedSectionTab),
            modifier =
                Modifier
                    .weight(1f)
                    .height(40.dp),
            shape = RoundedCornerShape(10.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor =
                        if (selectedSectionTab.intValue ==
                            0
                        ) {
                            headStoreColor
                        } else {
                            // When inactive, for example with intValue 1, the button falls back to
                            // the theme's surface background with muted text.
                            com.lannotro.staffcontrol.ui
                                .theme
                                .surfaceBg
                        },
                    contentColor =
                        if (selectedSectionTab.intValue ==
                            0
                        ) {
                            Color.White
                        } else {
                            com.lannotro.staffcontrol.ui
                                .theme
                                .textMuted
                        },
                ),
            contentPadding =
                PaddingValues(
                    horizontal = 4.dp,
                    vertical = 0.dp,
                ),
        ) { JobdeskTabLabel(ongoingConfigTasks) }
        // This button mirrors the left one, but its active check is intValue == 1 and its active
        // fill is successGreen instead of the caller's color.
        Button(
            onClick = SelectRiwayatTab(selectedSectionTab),
            modifier =
                Modifier
                    .weight(1f)
                    .height(40.dp),
            shape = RoundedCornerShape(10.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor =
                        if (selectedSectionTab.intValue ==
                            1
                        ) {
                            com.lannotro.staffcontrol.ui
                                .theme
                                .successGreen
                        } else {
                            com.lannotro.staffcontrol.ui
                                .theme
                                .surfaceBg
                        },
                    contentColor =
                        if (selectedSectionTab.intValue ==
                            1
                        ) {
                            Color.White
                        } else {
                            com.lannotro.staffcontrol.ui
                                .theme
                                .textMuted
                        },
                ),
            contentPadding =
                PaddingValues(
                    horizontal = 4.dp,
                    vertical = 0.dp,
                ),
        ) { RiwayatTabLabel(completedConfigTasks) }
    }
}
