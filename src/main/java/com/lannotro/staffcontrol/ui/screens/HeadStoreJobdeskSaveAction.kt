/*
 * Builds a StaffTask from the jobdesk dialog's form states, passes it to either the create or the
 * update callback, and then closes the dialog. The class is itself a no-argument function that
 * delegates to a lambda. That lambda reads every state when it is invoked, so each click uses the
 * latest form input. editingTaskState sets the mode: null means a new task. Otherwise the task's
 * id, status and submission/review fields are carried over, so editing the job details does not
 * reset the staff member's progress.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.SubmissionReviewStatus
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.UserRole

internal class HeadStoreJobdeskSaveAction(
    private val tasks: List<StaffTask>,
    private val onSaveConfiguredTask: (StaffTask) -> Unit,
    private val onUpdateExistingTask: (StaffTask) -> Unit,
    private val jobTitleState: MutableState<String>,
    private val editingTaskState: MutableState<StaffTask?>,
    private val jobDescState: MutableState<String>,
    private val assignedStaffState: MutableState<String>,
    private val targetRoleState: MutableState<UserRole>,
    private val deadlineStrState: MutableState<String>,
    private val priorityState: MutableState<TaskPriority>,
    private val startTimeState: MutableState<String>,
    private val endTimeState: MutableState<String>,
    private val durationEstState: MutableState<String>,
    private val workAreaState: MutableState<String>,
    private val targetKpiState: MutableState<String>,
    private val requiredToolsState: MutableState<String>,
    private val mandatoryPhotoState: MutableState<Boolean>,
    private val attachedSopFileState: MutableState<String?>,
    private val showConfigDialogState: MutableState<Boolean>,
) : () -> Unit by {
        /**
         * A blank title makes the whole action a no-op: nothing is saved and the dialog stays
         * open.
         */
        if (jobTitleState.value.isNotBlank()) {
            // New ids are "TSK-0" plus the list size plus one, so three tasks give TSK-04 and
            // twelve give TSK-013. Edits keep the existing id.
            val taskId = editingTaskState.value?.id ?: "TSK-0${tasks.size + 1}"

            // Free-text fields are trimmed. A blank description falls back to a fixed sentence,
            // and a missing SOP file falls back to "SOP_Jobdesk_" plus the role name plus ".pdf".
            val newTask = StaffTask(
                id = taskId,
                title = jobTitleState.value.trim(),
                description = if (jobDescState.value.isBlank()) "Laksanakan jobdesk sesuai standar waktu & peralatan penunjang." else jobDescState.value.trim(),
                assignedTo = assignedStaffState.value.trim(),
                targetRole = targetRoleState.value,
                deadline = deadlineStrState.value.trim(),
                priority = priorityState.value,
                status = editingTaskState.value?.status ?: TaskStatus.PENDING,
                startTime = startTimeState.value.trim(),
                endTime = endTimeState.value.trim(),
                durationEstimate = durationEstState.value.trim(),
                workArea = workAreaState.value.trim(),
                targetKpiOutput = targetKpiState.value.trim(),
                requiredTools = requiredToolsState.value.trim(),
                mandatoryPhotoProof = mandatoryPhotoState.value,
                jobdeskAttachmentName = attachedSopFileState.value ?: "SOP_Jobdesk_${targetRoleState.value.name}.pdf",
                submissionFileName = editingTaskState.value?.submissionFileName,
                submissionNote = editingTaskState.value?.submissionNote,
                submittedAt = editingTaskState.value?.submittedAt,
                reviewStatus = editingTaskState.value?.reviewStatus
                    ?: SubmissionReviewStatus.BELUM_DIUPLOAD,
                reviewerFeedback = editingTaskState.value?.reviewerFeedback,
            )

            // The same editingTaskState check picks the callback, so the update path receives a
            // task whose id matches the one being edited.
            if (editingTaskState.value == null) {
                onSaveConfiguredTask(newTask)
            } else {
                onUpdateExistingTask(newTask)
            }

            // Close the config dialog
            showConfigDialogState.value = false
        }
    }
