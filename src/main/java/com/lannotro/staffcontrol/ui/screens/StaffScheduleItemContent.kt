package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed

/**
 * Draws one staff card. `items` must be the same list whose size was given as the item count.
 */
class StaffScheduleItemContent(
    private val items: List<User>,
    private val selectedDay: MutableState<String>,
    private val editingStaffForShift: MutableState<User?>,
    private val staffNewShiftInput: MutableState<String>,
    private val staffIsOffOnSelectedDay: MutableState<Boolean>,
    private val staffSchedules: List<StaffSchedule>,
    private val themeColor: Long,
    private val currentUser: User,
    private val deletingStaffTarget: MutableState<User?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val staff = items[index]
        // The match ignores case, so an off day stored as "monday" still matches "Monday". It is
        // computed once and shared by the click handler, the colors and the card content.
        val isOffDay = staff.offDays.any { it.equals(selectedDayOf(selectedDay), ignoreCase = true) }
        val onCardClick = StaffScheduleCardClick(
            staff = staff,
            isOffDay = isOffDay,
            editingStaffForShift = editingStaffForShift,
            staffNewShiftInput = staffNewShiftInput,
            staffIsOffOnSelectedDay = staffIsOffOnSelectedDay,
        )

        // Off-day cards get a pale red fill and a faint red border. Other cards get white and the
        // normal light border.
        Card(
            onClick = onCardClick,
            modifier = Modifier
                .fillMaxWidth()
                .shadow(elevation = 1.dp, shape = RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isOffDay) Color(0xFFFFF1F2) else Color.White,
            ),
            border = BorderStroke(1.dp, if (isOffDay) dangerRed.copy(alpha = 0.25f) else cardBorderLight),
            content = StaffScheduleCardContent(
                isOffDay = isOffDay,
                staff = staff,
                selectedDay = selectedDay,
                staffSchedules = staffSchedules,
                themeColor = themeColor,
                currentUser = currentUser,
                editingStaffForShift = editingStaffForShift,
                staffNewShiftInput = staffNewShiftInput,
                staffIsOffOnSelectedDay = staffIsOffOnSelectedDay,
                deletingStaffTarget = deletingStaffTarget,
            ),
        )
    }
}
