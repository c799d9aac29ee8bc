/*
 * Fills a LazyColumn for the head-store jobdesk screen in a fixed order: summary header, role
 * filter, section tabs, one configured card per filtered task, then a footer. The header and the
 * filter read the full tasks list, while the cards show only filteredTasks. Editing and deletion
 * state is not held here; it is passed through to ConfiguredItemContent for every card.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.UserRole

internal class HeadStoreJobdeskListContent(
    private val filteredTasks: List<StaffTask>, private val tasks: List<StaffTask>, private val selectedRoleFilter: MutableState<UserRole?>, private val headStoreColor: Color, private val selectedSectionTab: MutableIntState, private val ongoingConfigTasks: List<StaffTask>, private val completedConfigTasks: List<StaffTask>, private val showAddLeadDialog: MutableState<Boolean>, private val leads: List<FollowUpLead>, private val editingTask: MutableState<StaffTask?>, private val jobTitle: MutableState<String>, private val jobDesc: MutableState<String>, private val targetRole: MutableState<UserRole>, private val assignedStaff: MutableState<String>, private val startTime: MutableState<String>, private val endTime: MutableState<String>, private val durationEst: MutableState<String>, private val deadlineStr: MutableState<String>, private val workArea: MutableState<String>, private val targetKpi: MutableState<String>, private val requiredTools: MutableState<String>, private val priority: MutableState<TaskPriority>, private val mandatoryPhoto: MutableState<Boolean>, private val attachedSopFile: MutableState<String?>, private val showConfigDialog: MutableState<Boolean>, private val onDeleteTask: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { HeadStoreSummaryHeader(tasks = tasks) }
        lazyColumn.item { JobdeskFilterItem(selectedRoleFilter = selectedRoleFilter, tasks = tasks) }
        lazyColumn.item { HeadStoreSectionTabs(headStoreColor = headStoreColor, selectedSectionTab = selectedSectionTab, ongoingConfigTasks = ongoingConfigTasks, completedConfigTasks = completedConfigTasks, showAddLeadDialog = showAddLeadDialog, leads = leads) }
        // Built once per invoke and shared by every card row, so each row supplies only its index.
        val itemContent = ConfiguredItemContent(filteredTasks, editingTask, jobTitle, jobDesc, targetRole, assignedStaff, startTime, endTime, durationEst, deadlineStr, workArea, targetKpi, requiredTools, priority, mandatoryPhoto, attachedSopFile, showConfigDialog, onDeleteTask)
        // count and ItemContentTypeLookup both use filteredTasks, so each index maps to a real
        // task; with three filtered tasks the column holds seven entries. A null key makes Compose
        // key rows by position, and NullItemContentType gives every card a null content type.
        lazyColumn.items(count = filteredTasks.size, key = null, contentType = ItemContentTypeLookup(NullItemContentType, filteredTasks), itemContent = { index -> itemContent(this, index) })
        lazyColumn.item { HeadStoreFooter() }
    }
}
