/*
 * Renders a leave and permission request screen whose content depends on the current user's role.
 * Approvers (ADMIN, HEADSTORE, HRD, SUPERVISOR) see every request, with a tab to narrow the list
 * to pending ones. Other users see only their own requests. The list and all saving belong to the
 * caller: this code reads leaveRequests and reports changes through onAddLeaveRequest and
 * onUpdateLeaveStatus. A dialog opened from the top bar builds a new pending LeaveRequest from its
 * form fields. Each entry is drawn by LeaveRequestCard, which shows approve and reject buttons
 * only to approvers and only while a request is still pending.
 */
package com.lannotro.staffcontrol.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddTask
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.util.TrustedTimeManager
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.ui.theme.warningAmber

/**
 * The screen never edits leaveRequests itself, so a submitted or decided request looks changed
 * only after the caller passes in a new list. onUpdateLeaveStatus receives the request id, the new
 * status and the feedback text, in that order. Only the tab choice, dialog visibility and form
 * fields are kept as remembered local state. They survive recomposition but start over when the
 * screen leaves the composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaveRequestManagementScreen(
    currentUser: User,
    leaveRequests: List<LeaveRequest>,
    onAddLeaveRequest: (LeaveRequest) -> Unit,
    onUpdateLeaveStatus: (String, LeaveRequestStatus, String) -> Unit,
    onBack: () -> Unit
) {
    // The context is read once during composition so that click lambdas, which run outside
    // composition, can still show toasts.
    val context = LocalContext.current
    // Four roles count as approvers. Any other UserRole gets the staff view, with no tabs and no
    // approve or reject buttons.
    val isApprover = currentUser.role == UserRole.ADMIN || currentUser.role == UserRole.HEADSTORE || currentUser.role == UserRole.HRD || currentUser.role == UserRole.SUPERVISOR
    // Tab index 0 is the full list and 1 is pending only. Non-approvers get no TabRow, so for them
    // this stays 0 and the filter ignores it.
    val activeTabState = remember { mutableStateOf(0) }
    val activeTab = activeTabState.value
    // Reading .value into a local makes this composable recompose when the flag flips. Click
    // handlers write through the state object instead.
    val isShowApplyDialogState = remember { mutableStateOf(false) }
    val isShowApplyDialog = isShowApplyDialogState.value
    // The three form fields live at screen level rather than inside the dialog. After cancel or
    // submit they keep their last values and reappear when the dialog is reopened. This default
    // must equal one of the labels in leaveTypes, or no radio option shows as selected.
    val leaveTypeState = remember { mutableStateOf("Izin Sakit") }
    val dateRangeState = remember { mutableStateOf("") }
    val reasonState = remember { mutableStateOf("") }

    // The keys cover every input the filter reads. isApprover is derived from currentUser, so
    // keying on currentUser reruns the filter when the role changes. Example: an approver with
    // three requests, one of them MENUNGGU, sees three on tab 0 and one on tab 1.
    val filteredRequests = remember(leaveRequests, activeTab, currentUser) {
        if (isApprover) {
            if (activeTab == 1) {
                leaveRequests.filter { it.status == LeaveRequestStatus.MENUNGGU }
            } else {
                // For 'Semua', return all requests
                leaveRequests
            }
        } else {
            // A request is shown if the id matches, or, for a request saved without a staffId, the
            // staff name matches ignoring case. Another staffId with the same name stays hidden.
            leaveRequests.filter { it.staffId == currentUser.id || it.staffId.isBlank() && it.staffName.equals(currentUser.name, ignoreCase = true) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = if (isApprover) "Persetujuan Izin / Cuti" else "Pengajuan Izin / Cuti",
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 16.sp
                        )
                        Text(
                            text = if (isApprover) "Layanan Approval Supervisor/Admin" else "Portal Kepegawaian Diri",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 10.sp
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = { isShowApplyDialogState.value = true }) {
                        // The add action is shown to every role, so approvers can also file their
                        // own requests through the same dialog.
                        Icon(Icons.Default.AddTask, contentDescription = "Ajukan Izin", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = primaryBlue
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(surfaceBg)
        ) {
            // The tab strip exists only for approvers; the staff list is never split by status.
            if (isApprover) {
                TabRow(
                    selectedTabIndex = activeTab,
                    containerColor = Color.White,
                    contentColor = primaryBlue
                ) {
                    // Tab counts come from the unfiltered leaveRequests rather than
                    // filteredRequests, so both labels stay right whichever tab is active.
                    // Example: five requests with two pending give "Semua (5)" and "Menunggu
                    // Persetujuan (2)".
                    listOf("Semua", "Menunggu Persetujuan").forEachIndexed { index, title ->
                        Tab(
                            selected = activeTabState.value == index,
                            onClick = { activeTabState.value = index },
                            text = {
                                val count = if (index == 1) leaveRequests.count { it.status == LeaveRequestStatus.MENUNGGU } else leaveRequests.size
                                Text(
                                    text = "$title ($count)",
                                    fontWeight = if (activeTabState.value == index) FontWeight.Black else FontWeight.Bold,
                                    fontSize = 12.sp
                                )
                            }
                        )
                    }
                }
            }

            // The placeholder appears both when there are no requests at all and when an
            // approver's pending tab has nothing left in it.
            if (filteredRequests.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.EventBusy, contentDescription = null, modifier = Modifier.size(64.dp), tint = textMuted)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("Belum ada pengajuan izin / cuti", color = textMuted, fontSize = 14.sp)
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each card's callbacks capture this request's id, so approve or reject acts
                    // on the right entry. The toast shows right after the callback returns,
                    // without checking whether the caller applied the change.
                    items(filteredRequests) { request ->
                        LeaveRequestCard(
                            request = request,
                            isApprover = isApprover,
                            onApprove = { feedback ->
                                onUpdateLeaveStatus(request.id, LeaveRequestStatus.DISETUJUI, feedback)
                                Toast.makeText(context, "Pengajuan izin disetujui", Toast.LENGTH_SHORT).show()
                            },
                            onReject = { feedback ->
                                onUpdateLeaveStatus(request.id, LeaveRequestStatus.DITOLAK, feedback)
                                Toast.makeText(context, "Pengajuan izin ditolak", Toast.LENGTH_SHORT).show()
                            }
                        )
                    }
                }
            }
        }
    }

    // Apply Leave Dialog
    if (isShowApplyDialog) {
        // Dismissing by tapping outside or pressing back only hides the dialog; the form fields
        // keep what was typed.
        Dialog(
            onDismissRequest = { isShowApplyDialogState.value = false }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    Text(
                        text = "Formulir Pengajuan Izin / Cuti",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = primaryBlue
                    )

                    Text(
                        text = "Kategori Absensi:",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = textMuted
                    )

                    // Each label is both the radio caption and the exact string stored in
                    // LeaveRequest.type.
                    val leaveTypes = listOf("Izin Sakit", "Cuti Tahunan", "Izin Keperluan Pribadi")
                    leaveTypes.forEach { type ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Selection is a plain string comparison, so exactly one option is
                            // marked when leaveTypeState holds one of these labels.
                            RadioButton(
                                selected = leaveTypeState.value == type,
                                onClick = { leaveTypeState.value = type },
                                colors = RadioButtonDefaults.colors(selectedColor = primaryBlue)
                            )
                            Text(type, fontSize = 12.sp, color = textDark)
                        }
                    }

                    Text(
                        text = "Rentang Tanggal Cuti:",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = textMuted
                    )

                    // The date range is free text. Nothing parses or checks it as a date, so any
                    // non-blank input is accepted and shown back on the card as typed, minus
                    // surrounding spaces.
                    OutlinedTextField(
                        value = dateRangeState.value,
                        onValueChange = { dateRangeState.value = it },
                        placeholder = { Text("Misal: 10 - 15 Mei 2026", fontSize = 12.sp) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp)
                    )

                    Text(
                        text = "Alasan / Keterangan Keperluan:",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = textMuted
                    )

                    OutlinedTextField(
                        value = reasonState.value,
                        onValueChange = { reasonState.value = it },
                        placeholder = { Text("Jelaskan keperluan secara rinci", fontSize = 12.sp) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        shape = RoundedCornerShape(10.dp)
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End)
                    ) {
                        TextButton(onClick = { isShowApplyDialogState.value = false }) {
                            Text("Batal", color = textMuted, fontSize = 12.sp)
                        }
                        // Validation tests for blank text before trimming, so a field holding only
                        // spaces is rejected. Accepted values are stored trimmed, so " 10 - 15 Mei
                        // " becomes "10 - 15 Mei". The id is "LV-" followed by the current epoch
                        // milliseconds. Staff id, name and department come from currentUser, which
                        // lets the staff filter find the request by id. Status always starts as
                        // MENUNGGU, so the new entry shows on the approvers' pending tab.
                        Button(
                            onClick = {
                                if (dateRangeState.value.isBlank() || reasonState.value.isBlank()) {
                                    Toast.makeText(context, "Isi tanggal dan alasan", Toast.LENGTH_SHORT).show()
                                    // Returning from the lambda without closing keeps the dialog
                                    // open with the user's input intact after the warning toast.
                                    return@Button
                                }
                                onAddLeaveRequest(
                                    LeaveRequest(
                                        id = "LV-${System.currentTimeMillis()}",
                                        staffId = currentUser.id,
                                        staffName = currentUser.name,
                                        department = currentUser.department,
                                        type = leaveTypeState.value,
                                        dateRange = dateRangeState.value.trim(),
                                        reason = reasonState.value.trim(),
                                        status = LeaveRequestStatus.MENUNGGU,
                                        createdAt = TrustedTimeManager.formatTrustedDate()
                                    )
                                )
                                isShowApplyDialogState.value = false
                                Toast.makeText(context, "Pengajuan izin berhasil dikirim!", Toast.LENGTH_SHORT).show()
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                            shape = RoundedCornerShape(8.dp)
                        ) {
                            Text("Kirim Persetujuan", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one request as a card. It shows a status badge, the date range, the reason, the approver
 * feedback if there is any and, for approvers on pending requests, reject and approve buttons. The
 * buttons pass fixed feedback strings to onReject and onApprove; the card changes no state itself.
 */
@Composable
fun LeaveRequestCard(
    request: LeaveRequest,
    isApprover: Boolean,
    onApprove: (String) -> Unit,
    onReject: (String) -> Unit
) {
    // statusTextColor is used as the badge text color, and statusBgColor as the badge fill. Both
    // when expressions have no else branch, so adding a LeaveRequestStatus value will not compile
    // until both are extended.
    val statusTextColor = when (request.status) {
        LeaveRequestStatus.MENUNGGU -> warningAmber
        LeaveRequestStatus.DISETUJUI -> successGreen
        LeaveRequestStatus.DITOLAK -> Color(0xFFEF4444)
    }

    val statusBgColor = when (request.status) {
        LeaveRequestStatus.MENUNGGU -> Color(0xFFFEF3C7)
        LeaveRequestStatus.DISETUJUI -> Color(0xFFDCFCE7)
        LeaveRequestStatus.DITOLAK -> Color(0xFFFEE2E2)
    }

    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, cardBorderLight)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // SpaceBetween pushes the name and department column to the start of the row and the
            // status badge to its end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = request.staffName,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        color = textDark
                    )
                    // Department and type share one line, joined by a bullet, for example "Sales •
                    // Cuti Tahunan".
                    Text(
                        text = "${request.department} • ${request.type}",
                        fontSize = 11.sp,
                        color = textMuted
                    )
                }
                Surface(
                    color = statusBgColor,
                    shape = RoundedCornerShape(20.dp)
                ) {
                    // The badge shows the enum constant's name as it is, such as MENUNGGU, not a
                    // separate display label.
                    Text(
                        text = request.status.name,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = statusTextColor
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(color = cardBorderLight)
            Spacer(modifier = Modifier.height(10.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.DateRange, contentDescription = null, modifier = Modifier.size(16.dp), tint = primaryBlue)
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = request.dateRange,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = textDark
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = request.reason,
                fontSize = 12.sp,
                color = textMuted
            )

            // Feedback is optional: a null or blank value hides the whole comment box, together
            // with the spacer above it.
            if (!request.approverFeedback.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(8.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFF1F5F9),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text(
                        text = "Komentar SPV: \"${request.approverFeedback}\"",
                        modifier = Modifier.padding(8.dp),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = textDark
                    )
                }
            }

            // Once the caller sets the status to DISETUJUI or DITOLAK and recomposes, this
            // condition fails and the buttons disappear. A request therefore cannot be decided
            // twice from this card.
            if (isApprover && request.status == LeaveRequestStatus.MENUNGGU) {
                Spacer(modifier = Modifier.height(12.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rejecting sends a fixed feedback sentence, so approvers cannot type their
                    // own reason here. Both buttons use weight 1f, so they split the row width
                    // equally.
                    OutlinedButton(
                        onClick = { onReject("Mohon maaf, pengajuan izin ditolak supervisor karena adanya audit stok. Hubungi admin.") },
                        modifier = Modifier
                            .weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFFEF4444)
                        )
                    ) {
                        Text("Tolak", fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                    // Approval also sends a fixed feedback string. If the caller stores it as
                    // approverFeedback, the card then shows it in the comment box above.
                    Button(
                        onClick = { onApprove("Disetujui. Semoga produktif kembali!") },
                        modifier = Modifier
                            .weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = successGreen)
                    ) {
                        Text("Setujui", fontSize = 12.sp, fontWeight = FontWeight.Black, color = Color.White)
                    }
                }
            }
        }
    }
}
