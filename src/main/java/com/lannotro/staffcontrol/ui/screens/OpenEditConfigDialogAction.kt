/*
 * Turns a chosen task plus the shared edit-form states into a no-argument onEdit callback for one
 * card.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.UserRole

internal class OpenEditConfigDialogAction(
    private val task: StaffTask,
    private val editingTask: MutableState<StaffTask?>, private val jobTitle: MutableState<String>, private val jobDesc: MutableState<String>, private val targetRole: MutableState<UserRole>, private val assignedStaff: MutableState<String>, private val startTime: MutableState<String>, private val endTime: MutableState<String>, private val durationEst: MutableState<String>, private val deadlineStr: MutableState<String>, private val workArea: MutableState<String>, private val targetKpi: MutableState<String>, private val requiredTools: MutableState<String>, private val priority: MutableState<TaskPriority>, private val mandatoryPhoto: MutableState<Boolean>, private val attachedSopFile: MutableState<String?>, private val showConfigDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only passes state through: task goes last, after editingTask, the form field states and
        // showConfigDialog, and openEditConfigDialog decides what to write into them. Every card's
        // action shares the same MutableState objects, so an edit from any card targets one form.
        openEditConfigDialog(editingTask, jobTitle, jobDesc, targetRole, assignedStaff, startTime, endTime, durationEst, deadlineStr, workArea, targetKpi, requiredTools, priority, mandatoryPhoto, attachedSopFile, showConfigDialog, task)
    }
}
