/*
 * Binds one leave request to a status callback, giving a no-argument function usable wherever ()
 * -> Unit is expected.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus

internal class LeaveApprovalAction(
    private val onUpdateLeaveStatus: (String, LeaveRequestStatus) -> Unit,
    private val request: LeaveRequest
) : () -> Unit {
    override fun invoke() {
        // Only the request's id reaches the callback, paired with DISETUJUI.
        onUpdateLeaveStatus(request.id, LeaveRequestStatus.DISETUJUI)
    }

}
