package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User

internal class StaffScheduleLazyColumnContent(
    private val sortedStaffOnDay: List<User>,
    private val themeColor: Long,
    private val showAddMasterShiftDialog: MutableState<Boolean>,
    private val storeStaffList: List<User>,
    private val daysOfWeek: List<String>,
    private val currentDayName: String,
    private val selectedDay: MutableState<String>,
    private val editingStaffForShift: MutableState<User?>,
    private val staffSchedules: List<StaffSchedule>,
    private val staffNewShiftInput: MutableState<String>,
    private val staffIsOffOnSelectedDay: MutableState<Boolean>,
    private val currentUser: User,
    private val deletingStaffTarget: MutableState<User?>,
) : LazyListScope.() -> Unit {
    /**
     * The order of these calls is the on-screen order: header, staff-list header, day picker,
     * spacer, one card per staff member, then the closing item.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(
            content = StaffScheduleHeaderItem(
                themeColor = themeColor,
                showAddMasterShiftDialog = showAddMasterShiftDialog,
            ),
        )
        lazyColumn.item(
            content = StaffScheduleStaffListHeaderItem(
                storeStaffList = storeStaffList,
                themeColor = themeColor,
                daysOfWeek = daysOfWeek,
                currentDayName = currentDayName,
                selectedDay = selectedDay,
                editingStaffForShift = editingStaffForShift,
                staffSchedules = staffSchedules,
                staffNewShiftInput = staffNewShiftInput,
                staffIsOffOnSelectedDay = staffIsOffOnSelectedDay,
            ),
        )
        lazyColumn.item(
            content = StaffScheduleDayPickerItem(
                daysOfWeek = daysOfWeek,
                currentDayName = currentDayName,
                storeStaffList = storeStaffList,
                themeColor = themeColor,
                selectedDay = selectedDay,
            ),
        )
        lazyColumn.item(
            content = StaffScheduleSpacerItem(
                themeColor = themeColor,
                selectedDay = selectedDay,
            ),
        )
        val sortedStaffItems = sortedStaffOnDay
        // With a null key, Compose keys items by position. So per-card state follows the index,
        // not the user, when the sorted list changes. The content type and the item content read
        // the same list, so the count and indexes line up.
        lazyColumn.items(
            count = sortedStaffItems.size,
            key = null,
            contentType = StaffScheduleItemContentType(
                contentType = StaffScheduleDefaultContentType,
                items = sortedStaffItems,
            ),
            itemContent = StaffScheduleItemContent(
                items = sortedStaffItems,
                selectedDay = selectedDay,
                editingStaffForShift = editingStaffForShift,
                staffNewShiftInput = staffNewShiftInput,
                staffIsOffOnSelectedDay = staffIsOffOnSelectedDay,
                staffSchedules = staffSchedules,
                themeColor = themeColor,
                currentUser = currentUser,
                deletingStaffTarget = deletingStaffTarget,
            ),
        )
        // Added after the staff cards, so it always comes last.
        lazyColumn.item(content = ComposableSingletons.StaffScheduleManagementScreenKt.lambda_5)
    }
}
