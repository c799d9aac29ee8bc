/*
 * Builds a management screen whose parts depend on the current user's role: a top bar titled and
 * coloured from that role, a floating button and a sales button chosen by role, a lazy list filled
 * by RoleManagementLazyContent, and three dialogs for a leave request, a new employee and a sales
 * entry. Each dialog's open flag and input fields are remembered MutableState objects declared
 * once at the top. Buttons set the flags and text fields write the fields. Each confirm button
 * receives the state objects themselves through its action object. The lists arrive as parameters
 * and are only read here. Apart from onBack, every callback is passed on to the action objects or
 * the lazy content rather than called directly.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted

/**
 * Renders the screen for one signed-in user. salesReports and the delete, sales and verify
 * callbacks have empty defaults, so callers without those features can omit them. The opt-in is
 * needed because Material 3 marks APIs used here, such as TopAppBar, as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RoleManagementScreen(
    currentUser: User,
    usersList: List<User>,
    leaveRequests: List<LeaveRequest>,
    salesReports: List<SalesReport> = listOf(),
    onUpdateLeaveStatus: (String, LeaveRequestStatus) -> Unit,
    onAddLeaveRequest: (LeaveRequest) -> Unit,
    onAddNewUser: (User) -> Unit,
    onDeleteUser: (String) -> Unit = {},
    onAddSalesReport: (SalesReport) -> Unit = {},
    onVerifySalesReport: (String) -> Unit = {},
    onBack: () -> Unit
) {
    // Dialog field states live outside the dialogs, so dismissing keeps the last entered values for
    // the next opening; a save resets only the fields its action class resets.
    val showLeaveDialogState = remember { mutableStateOf(false) }
    // Each value is reached two ways over the same state. The MutableState object goes to the
    // action classes, so a click reads and writes the live value. The delegated var is what this
    // composable reads and assigns.
    var showLeaveDialog by showLeaveDialogState
    // The default equals the first of the three leave chips, so one chip starts selected; a value
    // outside that list would leave no chip selected.
    val leaveTypeState = remember { mutableStateOf("Izin Sakit") }
    var leaveType by leaveTypeState
    // Free text with a prefilled value; nothing in this screen parses or checks it as a date.
    val leaveDateRangeState = remember { mutableStateOf("10 Nov 2026 (1 Hari)") }
    var leaveDateRange by leaveDateRangeState
    val leaveReasonState = remember { mutableStateOf("") }
    var leaveReason by leaveReasonState

    val showSalesDialogState = remember { mutableStateOf(false) }
    var showSalesDialog by showSalesDialogState
    // Quantity and total are typed as strings; AddSalesReportAction saves a quantity that is not a
    // number as 1 and refuses a total that is not a plain number. There are no range checks.
    val prodNameState = remember { mutableStateOf("") }
    var prodName by prodNameState
    val prodQtyState = remember { mutableStateOf("5") }
    var prodQty by prodQtyState
    val prodTotalState = remember { mutableStateOf("1250000") }
    var prodTotal by prodTotalState

    val showAddUserDialogState = remember { mutableStateOf(false) }
    var showAddUserDialog by showAddUserDialogState
    val newEmpNameState = remember { mutableStateOf("") }
    var newEmpName by newEmpNameState
    val newEmpEmailState = remember { mutableStateOf("") }
    var newEmpEmail by newEmpEmailState
    // remember runs this only on first composition, so later changes to usersList do not update
    // it; the add-employee button recomputes it before each opening. It is plain concatenation,
    // not padding: 7 users give STF-008, while 12 users give STF-0013.
    val newEmpIdState = remember { mutableStateOf("STF-00${usersList.size + 1}") }
    var newEmpId by newEmpIdState
    val newEmpPasswordState = remember { mutableStateOf("") }
    var newEmpPassword by newEmpPasswordState
    val newEmpDeptState = remember { mutableStateOf("Operasional") }
    var newEmpDept by newEmpDeptState
    // STAFF is preselected; the chip row in the dialog can switch to any role.
    val newEmpRoleState = remember { mutableStateOf(UserRole.STAFF) }
    var newEmpRole by newEmpRoleState

    // The Color constructor reads badgeColorHex as a packed ARGB value; the raw value is also
    // handed to the lazy content.
    val headerColor = Color(currentUser.role.badgeColorHex)
    // Only ADMIN and HRD get the add-employee button.
    val canAddEmployees = currentUser.role == UserRole.ADMIN || currentUser.role == UserRole.HRD
    // PROMOTOR, HEADSTORE and ADMIN get the sales button; the flag also goes to the lazy content.
    val canSellAndManageSales = currentUser.role == UserRole.PROMOTOR || currentUser.role == UserRole.HEADSTORE || currentUser.role == UserRole.ADMIN

    // Used as an expression without else, this when must cover every UserRole, so adding a role
    // breaks compilation here until it is given a heading.
    val roleHeading = when (currentUser.role) {
        UserRole.ADMIN -> "Portal Admin Pusat & Direktori"
        UserRole.IT -> "Portal IT & Pemeliharaan Sistem"
        UserRole.HRD -> "Manajemen SDM & Persetujuan Cuti"
        UserRole.HEADSTORE -> "Otoritas Head Store & Tim Outlet"
        UserRole.SUPERVISOR -> "Monitoring Personel & Lapangan"
        UserRole.PROMOTOR -> "Portal Promotor & Pengajuan Izin"
        UserRole.KASIR -> "Portal Kasir & Pengelolaan Stok"
        UserRole.MAGANG -> "Portal Peserta Magang & Absensi"
        UserRole.STAFF -> "Layanan Pengajuan Izin & Cuti"
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(roleHeading) },
                navigationIcon = { TextButton(onClick = onBack) { Text("Kembali") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = headerColor, titleContentColor = Color.White)
            )
        },
        floatingActionButton = {
            if (currentUser.role != UserRole.STAFF && currentUser.role != UserRole.PROMOTOR && currentUser.role != UserRole.MAGANG) {
                // Every role except STAFF, PROMOTOR and MAGANG reaches this branch, but only ADMIN
                // and HRD see a button; IT, HEADSTORE, SUPERVISOR and KASIR get no floating button
                // at all.
                if (canAddEmployees) {
                    ExtendedFloatingActionButton(
                        text = { Text("Tambah Karyawan") },
                        icon = { Text("+") },
                        onClick = {
                            newEmpId = "STF-00${usersList.size + 1}"
                            showAddUserDialog = true
                        },
                        containerColor = headerColor,
                        contentColor = Color.White
                    )
                }
            } else {
                // STAFF, PROMOTOR and MAGANG get the leave button, the only button in this file
                // that opens the leave dialog.
                ExtendedFloatingActionButton(
                    text = { Text("Ajukan Izin") },
                    icon = { Text("+") },
                    onClick = { showLeaveDialog = true },
                    containerColor = headerColor,
                    contentColor = Color.White
                )
            }
        },
        containerColor = surfaceBg
    ) { pads ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pads).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Sales module for Promotor, Head Store & Admin
            if (canSellAndManageSales) {
                // Added as the first list item, ahead of everything the lazy content adds.
                item {
                    Button(
                        onClick = { showSalesDialog = true },
                        colors = ButtonDefaults.buttonColors(containerColor = headerColor)
                    ) {
                        Text("Simpan Penjualan")
                    }
                }
            }
            // The arguments are positional, so their order must match RoleManagementLazyContent's
            // parameter list. The returned function is called with this LazyColumn's scope, so its
            // items join the same list. Passing showSalesDialogState as an object gives that
            // content the same open flag the sales dialog reads.
            RoleManagementLazyContent(
                canSellAndManageSales, salesReports, currentUser, usersList, leaveRequests, showSalesDialogState,
                currentUser.role.badgeColorHex, onVerifySalesReport, canAddEmployees, onDeleteUser, onUpdateLeaveStatus
            )(this)
        }
    }

    if (showLeaveDialog) {
        // The dialog is composed only while the flag is true, and both an outside tap and Batal
        // only clear that flag. The confirm action is rebuilt on each recomposition with the
        // current leaveRequests and user. It gets state objects rather than values, so it sees the
        // fields as they are at click time.
        AlertDialog(
            onDismissRequest = { showLeaveDialog = false },
            confirmButton = {
                Button(
                    onClick = RoleManagementAddLeaveAction(onAddLeaveRequest, leaveRequests, currentUser, leaveDateRangeState, leaveTypeState, leaveReasonState, showLeaveDialogState),
                    colors = ButtonDefaults.buttonColors(containerColor = headerColor)
                ) {
                    Text("Kirim")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveDialog = false }) {
                    Text("Batal")
                }
            },
            title = { Text("Ajukan Izin") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Kategori Permohonan:", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = textMuted)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A fixed set of three categories. A tap replaces leaveType, so at most
                        // one chip is selected at a time.
                        val leaveOptions = listOf("Izin Sakit", "Cuti Tahunan", "Dinas Luar")
                        leaveOptions.forEach { lvlText ->
                            FilterChip(selected = leaveType == lvlText, onClick = { leaveType = lvlText }, label = { Text(lvlText) })
                        }
                    }
                    OutlinedTextField(value = leaveDateRange, onValueChange = { leaveDateRange = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Tanggal & Durasi") }, singleLine = true)
                    OutlinedTextField(value = leaveReason, onValueChange = { leaveReason = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Alasan") })
                }
            }
        )
    }

    if (showAddUserDialog) {
        // Confirm works like the leave dialog. usersList is not passed, so the action gets the id
        // only through newEmpIdState, as last computed by the floating button or edited in the
        // field.
        AlertDialog(
            onDismissRequest = { showAddUserDialog = false },
            confirmButton = {
                Button(
                    onClick = AddNewUserAction(onAddNewUser, newEmpNameState, newEmpEmailState, newEmpIdState, newEmpPasswordState, newEmpRoleState, newEmpDeptState, showAddUserDialogState),
                    colors = ButtonDefaults.buttonColors(containerColor = headerColor)
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddUserDialog = false }) {
                    Text("Batal")
                }
            },
            title = { Text("Tambah Karyawan") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = newEmpName, onValueChange = { newEmpName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Nama Lengkap") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The computed id stays editable, so whatever the user types here replaces
                        // it.
                        OutlinedTextField(value = newEmpId, onValueChange = { newEmpId = it }, modifier = Modifier.weight(1f), label = { Text("ID Karyawan") }, singleLine = true)
                        OutlinedTextField(value = newEmpPassword, onValueChange = { newEmpPassword = it }, modifier = Modifier.weight(1f), label = { Text("Password") }, singleLine = true)
                    }
                    OutlinedTextField(value = newEmpEmail, onValueChange = { newEmpEmail = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
                    OutlinedTextField(value = newEmpDept, onValueChange = { newEmpDept = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Departemen") }, singleLine = true)
                    Text("Otoritas Role Jabatan:", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = textMuted)
                    // The row scrolls sideways because it shows all nine roles from
                    // UserRole.values() in declaration order; a newly added role appears here with
                    // no change to this code.
                    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        UserRole.values().forEach { actualRole ->
                            FilterChip(selected = newEmpRole == actualRole, onClick = { newEmpRole = actualRole }, label = { Text(actualRole.name) })
                        }
                    }
                }
            }
        )
    }

    if (showSalesDialog) {
        // Confirm hands salesReports and currentUser, together with the three field states and the
        // open flag, to AddSalesReportAction.
        AlertDialog(
            onDismissRequest = { showSalesDialog = false },
            confirmButton = {
                Button(
                    onClick = AddSalesReportAction(onAddSalesReport, salesReports, currentUser, prodNameState, prodQtyState, prodTotalState, showSalesDialogState),
                    colors = ButtonDefaults.buttonColors(containerColor = headerColor)
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showSalesDialog = false }) {
                    Text("Batal")
                }
            },
            title = { Text("Tambah Penjualan") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(value = prodName, onValueChange = { prodName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Nama Produk") }, singleLine = true)
                    // Both number fields accept any text, because no keyboard type or input filter
                    // limits what can be typed here.
                    OutlinedTextField(value = prodQty, onValueChange = { prodQty = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Jumlah Terjual") }, singleLine = true)
                    OutlinedTextField(value = prodTotal, onValueChange = { prodTotal = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Total Penjualan") }, singleLine = true)
                }
            }
        )
    }
}
