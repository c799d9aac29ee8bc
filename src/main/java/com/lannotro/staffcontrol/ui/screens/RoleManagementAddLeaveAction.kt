/*
 * Builds a pending leave request for the current user from the dialog fields, submits it through
 * onAddLeaveRequest and resets part of the dialog state; as a () -> Unit it serves as a click
 * handler.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus
import com.lannotro.staffcontrol.model.User

internal class RoleManagementAddLeaveAction(
    private val onAddLeaveRequest: (LeaveRequest) -> Unit,
    private val leaveRequests: List<LeaveRequest>,
    private val currentUser: User,
    private val leaveDateRange: MutableState<String>,
    private val leaveType: MutableState<String>,
    private val leaveReason: MutableState<String>,
    private val showLeaveDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With a blank date range nothing is submitted and the dialog stays open.
        if (leaveDateRange.value.isNotBlank()) {
            // The id is LV-0 followed by the list size plus one, so 3 requests give LV-04 and 10
            // give LV-011.
            onAddLeaveRequest(
                LeaveRequest(
                    id = "LV-0${leaveRequests.size + 1}",
                    staffId = currentUser.id,
                    staffName = currentUser.name,
                    department = currentUser.department,
                    type = leaveType.value,
                    dateRange = leaveDateRange.value.trim(),
                    reason = if (leaveReason.value.isBlank()) "Keperluan mendesak" else leaveReason.value.trim(),
                    status = LeaveRequestStatus.MENUNGGU
                )
            )
            // Only the reason is cleared; the date range and type keep their values.
            leaveReason.value = ""
            showLeaveDialog.value = false
        }
    }
}
