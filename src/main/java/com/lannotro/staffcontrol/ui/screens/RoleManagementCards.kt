/*
 * Builds the cards of the role management list on one frame, RoleCard, a white full-width card
 * whose Row spreads its children apart. Each card's body runs in RowScope, so a Column with
 * weight(1f) takes the spare width and pushes action buttons to the right edge. Which buttons
 * appear depends on the current user's role and the item's state. The cards change no data
 * themselves and only call the callbacks they are given. roleColor arrives as a Long and is
 * wrapped in Color where it is used.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted

// The cards of RoleManagementLazyContent.

@Composable
private fun RoleCard(content: @Composable RowScope.() -> Unit) {
    // SpaceBetween plus CenterVertically puts the first child at the left and the last at the
    // right, on one centre line.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) { content() }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Section titles differ from card text only by this muted, extra-bold, spaced style.
    Text(text, color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp)
}

/**
 * Counts every user, but only leave requests in MENUNGGU. Empty lists show 0.
 */
@Composable
internal fun RoleOverviewCard(usersList: List<User>, leaveRequests: List<LeaveRequest>) = RoleCard {
    Text("Karyawan: ${usersList.size}", color = textDark, fontWeight = FontWeight.Bold)
    Text("Izin menunggu: ${leaveRequests.count { it.status == LeaveRequestStatus.MENUNGGU }}", color = textDark, fontWeight = FontWeight.Bold)
}

/**
 * Builds a RoleManagementRowContent from the user, the sales dialog flag and the colour, then
 * invokes it in this LazyItemScope.
 */
@Composable
internal fun LazyItemScope.SalesSectionHeader(currentUser: User, showSalesDialog: MutableState<Boolean>, roleColor: Long) =
    with(RoleManagementRowContent(currentUser, showSalesDialog, Color(roleColor))) { invoke() }

@Composable
internal fun SalesReportCard(report: SalesReport, currentUser: User, roleColor: Long, onVerifySalesReport: (String) -> Unit) = RoleCard {
    // The weight lets long product or promotor text wrap instead of pushing the status label and
    // button off the card.
    Column(Modifier.weight(1f)) {
        Text("${report.productName} x${report.qtySold}", color = textDark, fontWeight = FontWeight.Bold)
        Text("${report.promotorName} • Rp ${report.totalAmountRp} • ${report.timestamp}", color = textMuted, fontSize = 11.sp)
    }
    // SalesStatusLabel returns a composable lambda, which is invoked here at once.
    SalesStatusLabel(report)()
    // The head store (or admin) verifies a promotor's sale
    if (!report.verifiedByHeadStore && (currentUser.role == UserRole.HEADSTORE || currentUser.role == UserRole.ADMIN)) {
        // This button appears only for unverified reports and only to HEADSTORE or ADMIN.
        // VerifySaleAction builds the handler from the report and the callback.
        TextButton(onClick = VerifySaleAction(onVerifySalesReport, report)) { Text("Verifikasi", color = Color(roleColor)) }
    }
}

@Composable
internal fun EmployeeSectionHeader(usersList: List<User>) = SectionTitle("DIREKTORI KARYAWAN (${usersList.size})")

@Composable
internal fun EmployeeCard(user: User, canAddEmployee: Boolean, currentUser: User, onDeleteUser: (String) -> Unit) = RoleCard {
    Column(Modifier.weight(1f)) {
        Text(user.name, color = textDark, fontWeight = FontWeight.Bold)
        Text("${user.id} • ${user.role.displayName}", color = textMuted, fontSize = 11.sp)
    }
    // The delete button needs canAddEmployee and never appears on the current user's own card. It
    // passes only the user's id.
    if (canAddEmployee && user.id != currentUser.id) {
        TextButton(onClick = { onDeleteUser(user.id) }) { Text("Hapus", color = dangerRed) }
    }
}

@Composable
internal fun LeaveSectionHeader(currentUser: User) = SectionTitle("PENGAJUAN IZIN / CUTI")

@Composable
internal fun LeaveRequestCard(request: LeaveRequest, currentUser: User, roleColor: Long, onUpdateLeaveStatus: (String, LeaveRequestStatus) -> Unit) = RoleCard {
    Column(Modifier.weight(1f)) {
        Text("${request.staffName} • ${request.type}", color = textDark, fontWeight = FontWeight.Bold)
        Text("${request.dateRange} • ${request.status.name}", color = textMuted, fontSize = 11.sp)
    }
    // Only these four roles can decide. MAGANG, for example, sees the status but no buttons.
    val isApprover = currentUser.role in setOf(UserRole.ADMIN, UserRole.HRD, UserRole.HEADSTORE, UserRole.SUPERVISOR)
    // The buttons show only while the request is MENUNGGU. They disappear once the caller's list
    // carries the new status.
    if (isApprover && request.status == LeaveRequestStatus.MENUNGGU) {
        // Rejecting calls the callback directly with DITOLAK, while approving goes through
        // LeaveApprovalAction.
        TextButton(onClick = { onUpdateLeaveStatus(request.id, LeaveRequestStatus.DITOLAK) }) { Text("Tolak", color = dangerRed) }
        TextButton(onClick = LeaveApprovalAction(onUpdateLeaveStatus, request)) { Text("Setujui", color = Color(roleColor)) }
    }
}

@Composable
internal fun EmptyStateCard(title: String, description: String) = RoleCard {
    // This Column has no weight, so it takes only its own width inside the row.
    Column {
        Text(title, color = textDark, fontWeight = FontWeight.Bold)
        Text(description, color = textMuted, fontSize = 11.sp)
    }
}
