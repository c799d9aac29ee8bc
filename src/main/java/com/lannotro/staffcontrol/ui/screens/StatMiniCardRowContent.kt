/*
 * Lays out one lazy-list item as a row of three stat cards: attendance days, active task count and
 * GPS radius status. All values arrive precomputed through the constructor, so the row only
 * formats them. The radius flag alone picks the icon, the status word and the green or red color.
 * For example, true with 42 gives "Valid (42m)". The attendance card opens its dialog by writing a
 * shared MutableState, the task card gets no click action, and the GPS card passes the supplied
 * navigation callback straight through.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.GpsOff
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.warningAmber

/**
 * currentDistanceMeters is printed as given with "m" appended, and nothing here checks it against
 * isWithinAllowedRadius. The two must agree at the caller.
 */
internal class StatMiniCardRowContent(
    private val totalPresentDays: Int,
    private val roleColor: Color,
    private val activeTasksCount: Int,
    private val isWithinAllowedRadius: Boolean,
    private val currentDistanceMeters: Int,
    private val onNavigateToGps: () -> Unit,
    private val showCalendarAttendanceDialog: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Each card's Modifier.weight(1f) resolves in the Row's scope, so the three cards split the
     * width left after the two 10 dp gaps equally.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The attendance click lambda is wrapped in remember, so one instance is kept across
        // recompositions. It captures the MutableState object itself, so its write sets that
        // state's value.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 1. Jumlah Hari Kerja / Kehadiran
            StatMiniCard(
                modifier = Modifier.weight(1f),
                icon = Icons.Default.EventAvailable,
                title = "Kehadiran",
                value = "$totalPresentDays Hari",
                color = roleColor,
                onClick = remember { { showCalendarAttendanceDialog.value = true } }
            )
            // 2. Tugas Aktif
            StatMiniCard(
                modifier = Modifier.weight(1f),
                icon = Icons.Default.TaskAlt,
                title = "Tugas Role",
                value = "$activeTasksCount Aktif",
                color = warningAmber,
                onClick = null
            )
            // 3. Radius GPS
            StatMiniCard(
                modifier = Modifier.weight(1f),
                icon = if (isWithinAllowedRadius) Icons.Default.GpsFixed else Icons.Default.GpsOff,
                title = "Radius GPS",
                value = if (isWithinAllowedRadius) "Valid (${currentDistanceMeters}m)" else "Jauh (${currentDistanceMeters}m)",
                color = if (isWithinAllowedRadius) successGreen else dangerRed,
                onClick = onNavigateToGps
            )
        }
    }
}
