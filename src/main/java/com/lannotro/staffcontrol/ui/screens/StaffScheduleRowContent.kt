package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.DangerRed
import com.lannotro.staffcontrol.ui.theme.TextDark
import com.lannotro.staffcontrol.ui.theme.TextMuted

/**
 * Card content for one staff member: avatar, name and role, the shift for the
 * selected day, an edit button and, for anyone but the current user, a delete button.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun StaffScheduleRowContent(
    isOffOnThisDay: Boolean,
    staff: User,
    selectedDayState: androidx.compose.runtime.MutableState<String>,
    staffSchedules: List<StaffSchedule>,
    themeColor: Color,
    currentUser: User,
    editingStaffForShiftState: androidx.compose.runtime.MutableState<User?>,
    staffNewShiftInputState: androidx.compose.runtime.MutableState<String>,
    staffIsOffOnSelectedDayState: androidx.compose.runtime.MutableState<Boolean>,
    deletingStaffTargetState: androidx.compose.runtime.MutableState<User?>
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives this row the width left after the shift chip and buttons, so a long
        // name is cut off instead of pushing them out of view.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Avatar background is red when off on this day, otherwise the role's badge colour,
            // both at 15% alpha.
            Surface(
                modifier = Modifier
                    .size(30.dp),
                shape = CircleShape,
                color = (if (isOffOnThisDay) DangerRed else Color(staff.role.badgeColorHex)).copy(
                    alpha = 0.15f
                ),
                content = { AvatarInitials(isOffOnThisDay, staff) }
            )
            Spacer(modifier = Modifier.width(10.dp))
            // Also weighted, so the text column is bounded and maxLines = 1 with Ellipsis can take
            // effect.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = staff.name,
                    color = TextDark,
                    fontSize = (12.5f).sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Joins role and id on one line: a role displayed as "Manager" with id 7 gives
                // "Manager • ID: 7".
                Text(
                    text = staff.role.displayName + " • ID: " + staff.id,
                    color = TextMuted,
                    fontSize = (9.5f).sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Fill and border colours both switch on isOffOnThisDay, so the chip's look always matches
        // the shift text inside it.
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = Color(if (isOffOnThisDay) 4294894306L else 4292672743L),
            border = BorderStroke(
                0.5f.dp,
                Color(if (isOffOnThisDay) 4294888915L else 4290508752L)
            ),
            content = { ShiftInfoContent(isOffOnThisDay, staff, selectedDayState, staffSchedules) }
        )
        Spacer(modifier = Modifier.width(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click handler receives every editing state holder. The chip itself only draws
            // StatusLabel.
            Surface(
                onClick = ShiftRowClick(
                    staff,
                    isOffOnThisDay,
                    editingStaffForShiftState,
                    selectedDayState,
                    staffSchedules,
                    staffNewShiftInputState,
                    staffIsOffOnSelectedDayState
                ),
                modifier = Modifier
                    .height(28.dp),
                shape = RoundedCornerShape(6.dp),
                color = (if (isOffOnThisDay) {
                    // The first positional parameter of Color.copy is alpha, so this is DangerRed
                    // at 10% alpha, like the themeColor branch.
                    DangerRed.copy(0.1f)
                } else {
                    themeColor.copy(
                        alpha = 0.1f
                    )
                }),
                border = BorderStroke(
                    1.dp,
                    (if (isOffOnThisDay) DangerRed else themeColor).copy(alpha = 0.4f)
                ),
                content = { StatusLabel(isOffOnThisDay, themeColor) }
            )
            // Only other users' rows get a delete button, so the current user's own row can never
            // be targeted for deletion from here.
            if (staff.id != currentUser.id) {
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(
                    modifier = Modifier.size(28.dp),
                    onClick = DeleteStaffAction(
                        staff,
                        deletingStaffTargetState
                    ),
                    content = { DeleteIconContent(staff) }
                )
            }
        }
    }
}
