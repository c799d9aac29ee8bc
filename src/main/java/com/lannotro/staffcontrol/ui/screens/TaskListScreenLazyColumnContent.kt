/*
 * Fills the task list's lazy column in a fixed order: the header, an optional role filter, the
 * section tabs, the section content, an empty-state row when needed, one row per displayed task,
 * and a trailing spacer. It holds no state of its own. It forwards the caller's state holders and
 * callbacks to the child composables, so the rows write back through the shared upload-target,
 * submission-file and note states.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.SubmissionReviewStatus
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class TaskListScreenLazyColumnContent(
    private val currentUser: User,
    private val displayedTasks: List<StaffTask>,
    private val selectedRoleFilterState: MutableState<UserRole?>,
    private val tasks: List<StaffTask>,
    private val selectedSectionTabState: MutableIntState,
    private val roleColor: Long,
    private val ongoingTasks: List<StaffTask>,
    private val completedHistoryTasks: List<StaffTask>,
    private val canDelegateTask: Boolean,
    private val onUpdateTaskStatus: (taskId: String, status: TaskStatus) -> Unit,
    private val uploadingTaskTargetState: MutableState<StaffTask?>,
    private val selectedSubmissionFileState: MutableState<String?>,
    private val submissionNoteTextState: MutableState<String>,
    private val onReviewTaskSubmission: (taskId: String, status: SubmissionReviewStatus, note: String?) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { TaskListScreenHeader(currentUser) }
        // Role filter is only offered to roles that manage other staff
        if (currentUser.role != UserRole.STAFF && currentUser.role != UserRole.PROMOTOR && currentUser.role != UserRole.MAGANG) {
            // The filter receives the full task list rather than the displayed one.
            scope.item { TaskListScreenRoleFilter(currentUser, selectedRoleFilterState, tasks) }
        }
        scope.item { TaskListScreenSectionTabs(selectedSectionTabState, roleColor, ongoingTasks, completedHistoryTasks) }
        scope.item { TaskListScreenSectionContent(ongoingTasks, completedHistoryTasks, roleColor, selectedSectionTabState) }
        // The empty state is added alongside the items call, which adds no rows when the list is
        // empty.
        if (displayedTasks.isEmpty()) {
            scope.item { TaskListScreenEmptyState(selectedSectionTabState) }
        }
        // The rows are not keyed, so they are identified by their position in the displayed list.
        scope.items(displayedTasks) { task ->
            TaskListScreenItemContent(task, canDelegateTask, onUpdateTaskStatus, uploadingTaskTargetState, selectedSubmissionFileState, submissionNoteTextState, onReviewTaskSubmission, currentUser)
        }
        scope.item { TaskListScreenSpacer() }
    }
}
