/*
 * Renders a horizontally scrolling row of four filter chips that read and write one shared
 * MutableState holding the chosen follow-up status. Each chip shows as selected when the state
 * equals its status. Clicking a chip writes that status back, so anything reading the same state
 * recomposes with the new filter. The class is itself a composable function of LazyItemScope, so
 * an instance can be passed directly as lazy-list item content.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus

/**
 * The caller owns filterStatus, and this item only assigns it. leads is used only for the count on
 * the first chip.
 */
internal class FilterChipsItem(
    private val filterStatus: MutableState<FollowUpStatus?>,
    private val leads: List<FollowUpLead>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope): Unit {
        // Horizontally scrolling row of status filters; a null status shows all leads
        Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
        ) {
            // The count is the size of leads as passed in, whatever the current selection: with 12
            // leads the label reads "(12)" under every filter.
            FilterChip(
                    selected = filterStatus.value == null,
                    onClick = { filterStatus.value = null },
                    label = {
                        Text(
                                "Semua Kontak (${leads.size})",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                        )
                    }
            )
            // The state holds a single value, so at most one chip is selected at a time. Clicking
            // the already selected chip assigns the same value again and does not clear the
            // filter.
            FilterChip(
                    selected = filterStatus.value == FollowUpStatus.BELUM_DIFOLLOWUP,
                    onClick = { filterStatus.value = FollowUpStatus.BELUM_DIFOLLOWUP },
                    label = {
                        Text(
                                "Belum Difollowup",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                        )
                    }
            )
            // This chip follows the same pattern as the chip above, matching on SUDAH_DIHUBUNGI.
            FilterChip(
                    selected = filterStatus.value == FollowUpStatus.SUDAH_DIHUBUNGI,
                    onClick = { filterStatus.value = FollowUpStatus.SUDAH_DIHUBUNGI },
                    label = {
                        Text(
                                "Sudah Dihubungi",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                        )
                    }
            )
            // This last chip has the same select-and-assign behaviour, using CLOSING_ORDER.
            FilterChip(
                    selected = filterStatus.value == FollowUpStatus.CLOSING_ORDER,
                    onClick = { filterStatus.value = FollowUpStatus.CLOSING_ORDER },
                    label = {
                        Text(
                                "Closing Order",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                        )
                    }
            )
        }
    }
}
