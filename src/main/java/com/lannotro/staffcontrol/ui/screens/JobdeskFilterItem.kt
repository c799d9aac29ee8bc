/*
 * Renders a horizontally scrollable row of filter chips for choosing which team role's jobdesk is
 * shown, writing the choice into a MutableState the caller owns and reads. One chip clears the
 * filter by storing null, and five fixed role chips each store their own role. A chip shows as
 * selected when the shared state equals its value, so exactly one chip lights up for any stored
 * value in the list. The tasks list is passed only to the all-roles chip label.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.textMuted

@Composable
fun LazyItemScope.JobdeskFilterItem(
    selectedRoleFilter: MutableState<UserRole?>,
    tasks: List<StaffTask>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "FILTER JOBDESK BERDASARKAN ROLE TIM:",
            color = textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 0.8.sp
        )
        Spacer(Modifier.height(6.dp))
        // horizontalScroll lets the chips run past the screen width instead of being squeezed, and
        // the remembered scroll state keeps the position across recompositions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null filter means every role is shown
            FilterChip(
                selected = selectedRoleFilter.value == null,
                onClick = { selectedRoleFilter.value = null },
                label = { AllRolesTitle(tasks)() }
            )
            // Only these five roles get chips, in this order, so a state holding any role outside
            // this list would leave no chip selected.
            listOf(
                UserRole.PROMOTOR,
                UserRole.MAGANG,
                UserRole.STAFF,
                UserRole.SUPERVISOR,
                UserRole.HEADSTORE
            ).forEach { role ->
                FilterChip(
                    selected = selectedRoleFilter.value == role,
                    onClick = { selectedRoleFilter.value = role },
                    label = { TargetRoleNameLabel(role) }
                )
            }
        }
    }
}
