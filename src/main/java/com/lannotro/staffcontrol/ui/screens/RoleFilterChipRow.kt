/*
 * Renders a scrollable row of filter chips, one for each fixed role label, bound to a shared
 * filter string. Tapping a chip writes its label into that state. A chip shows as selected, in the
 * given role color with white text, when its label equals the current value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row of filter chips to filter tracked staff by role
@Composable
internal fun RoleFilterChipRow(
    roleColor: Color,
    selectedRoleFilter: MutableState<String>
) {
    // The row scrolls horizontally, so chips past the screen edge stay reachable instead of
    // wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement
            .spacedBy(6.dp)
    ) {
        // Labels are compared as exact strings, so a filter value not in this list leaves every
        // chip unselected. SEMUA is just another label here, and whatever reads the filter decides
        // what it means.
        val roles = listOf<String>("SEMUA", "HEADSTORE", "PROMOTOR", "MAGANG", "STAFF", "ADMIN")
        roles.forEach { role: String ->
            val isSelected = selectedRoleFilter.value == role
            // Tapping the already selected chip writes the same value again, so a chip never
            // toggles off, and with distinct labels at most one chip is selected.
            FilterChip(
                selected = isSelected,
                onClick = {
                    selectedRoleFilter.value = role
                },
                label = {
                    Text(
                        text = role,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                colors = FilterChipDefaults
                    .filterChipColors(
                        selectedContainerColor = roleColor,
                        selectedLabelColor = Color.White
                    )
            )
        }
    }
}
