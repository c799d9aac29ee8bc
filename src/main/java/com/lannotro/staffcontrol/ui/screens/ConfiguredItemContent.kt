/*
 * Renders one configured jobdesk card for each lazy-list index. It looks up the task in items and
 * gives ConfiguredJobdeskCard two callbacks bound to that task. The edit callback carries every
 * shared form MutableState plus showConfigDialog, so all cards write into one common set of form
 * states. The delete callback forwards only the task id to onDeleteTask.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.UserRole

internal class ConfiguredItemContent(
    private val items: List<StaffTask>, private val editingTask: MutableState<StaffTask?>, private val jobTitle: MutableState<String>, private val jobDesc: MutableState<String>, private val targetRole: MutableState<UserRole>, private val assignedStaff: MutableState<String>, private val startTime: MutableState<String>, private val endTime: MutableState<String>, private val durationEst: MutableState<String>, private val deadlineStr: MutableState<String>, private val workArea: MutableState<String>, private val targetKpi: MutableState<String>, private val requiredTools: MutableState<String>, private val priority: MutableState<TaskPriority>, private val mandatoryPhoto: MutableState<Boolean>, private val attachedSopFile: MutableState<String?>, private val showConfigDialog: MutableState<Boolean>, private val onDeleteTask: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size; the caller keeps this by passing items.size as the
        // row count.
        val task = items[index]
        ConfiguredJobdeskCard(task = task, onEdit = OpenEditConfigDialogAction(task, editingTask, jobTitle, jobDesc, targetRole, assignedStaff, startTime, endTime, durationEst, deadlineStr, workArea, targetKpi, requiredTools, priority, mandatoryPhoto, attachedSopFile, showConfigDialog), onDelete = DeleteTaskAction(onDeleteTask, task))
    }
}
