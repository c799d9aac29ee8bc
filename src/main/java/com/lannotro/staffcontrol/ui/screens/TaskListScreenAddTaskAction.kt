/*
 * Turns the add-task dialog's form states into a new pending task when the dialog is confirmed,
 * passes it to the caller's callback, then resets part of the form and closes the dialog. As a
 * no-argument function type, an instance can be given directly as a click handler.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.UserRole

internal class TaskListScreenAddTaskAction(
    private val onAddNewTask: (StaffTask) -> Unit,
    private val tasks: List<StaffTask>,
    private val newTitleState: MutableState<String>,
    private val newDescState: MutableState<String>,
    private val newAssigneeState: MutableState<String>,
    private val newTargetRoleState: MutableState<UserRole>,
    private val newDeadlineState: MutableState<String>,
    private val newPriorityState: MutableState<TaskPriority>,
    private val attachedJobdeskFileState: MutableState<String?>,
    private val showAddDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank title makes the call do nothing: no task is added, nothing is reset and the
        // dialog stays open.
        if (newTitleState.value.isNotBlank()) {
            // Ids come from the list size: 4 existing tasks give TSK-05, and 9 give TSK-010.
            val newTask =
                StaffTask(
                    id = "TSK-0${tasks.size + 1}",
                    title = newTitleState.value.trim(),
                    description = if (newDescState.value.isBlank()) "Laksanakan sesuai SOP tanggung jawab jabatan." else newDescState.value.trim(),
                    assignedTo = newAssigneeState.value.trim(),
                    targetRole = newTargetRoleState.value,
                    deadline = newDeadlineState.value.trim(),
                    priority = newPriorityState.value,
                    status = TaskStatus.PENDING,
                    // Falls back to the default SOP jobdesk of the target role when no file was picked
                    jobdeskAttachmentName = attachedJobdeskFileState.value ?: "SOP_Jobdesk_${newTargetRoleState.value.name}.pdf",
                )
            onAddNewTask(newTask)
            // Assignee, role, deadline and priority are not reset, so they carry over to the next
            // task.
            newTitleState.value = ""
            newDescState.value = ""
            attachedJobdeskFileState.value = null
            showAddDialogState.value = false
        }
    }
}
