/*
 * Recomputes the whole screen from the selected month on every recomposition. Restricted roles
 * narrow users and records to themselves. Records are filtered to the month by their parsed date
 * and sorted newest first. The monthly recap is built from the unfiltered records plus leave
 * requests and schedules. Rows are laid out by attendanceHistoryItems, and deleting or previewing
 * only sets a nullable target state; each target that is non-null shows its dialog after the
 * Scaffold. The dialog actions receive those holders so they can clear them.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.lannotro.staffcontrol.ClockInDescendingComparator
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.MonthlyAttendanceExcelExporter
import com.lannotro.staffcontrol.util.MonthlyUserSummary
import com.lannotro.staffcontrol.util.ReportExportHelper
import com.lannotro.staffcontrol.util.YearMonthKey
import java.io.File

/**
 * Attendance history of one month: totals, a recap per person and the month's records, newest
 * first. PROMOTOR, STAFF and MAGANG see only their own data and cannot delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceHistoryScreen(
    currentUser: User,
    attendanceHistory: List<AttendanceRecord>,
    usersList: List<User>,
    leaveRequests: List<LeaveRequest> = emptyList(),
    staffSchedules: List<StaffSchedule> = emptyList(),
    onDeleteUserAttendance: (String, String, YearMonthKey?, Boolean) -> Unit = IgnoreDeleteCallback,
    onDeleteSingleRecord: (AttendanceRecord) -> Unit = IgnoreRecordCallback,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Starts at the current month; remember keeps the chosen month across recompositions, but it
    // resets when the screen leaves composition.
    val selectedMonth = remember { mutableStateOf(MonthlyAttendanceExcelExporter.getCurrentYearMonth()) }
    val userToDeleteTarget = remember { mutableStateOf<User?>(null) }
    val recordToDeleteTarget = remember { mutableStateOf<AttendanceRecord?>(null) }
    val selectedPhotoBase64 = remember { mutableStateOf<String?>(null) }
    val selectedPhotoTitle = remember { mutableStateOf<String?>(null) }
    val selectedPhotoSubtitle = remember { mutableStateOf<String?>(null) }

    // Any other role sees every user and gets the delete controls in both the recap and the record
    // cards.
    val isRestrictedStaff = currentUser.role in setOf(UserRole.PROMOTOR, UserRole.STAFF, UserRole.MAGANG)
    val targetUsers = if (isRestrictedStaff) listOf(currentUser) else usersList
    // Filtering by userId also limits the recap below, since it is built from these records.
    val records = if (isRestrictedStaff) attendanceHistory.filter { it.userId == currentUser.id } else attendanceHistory
    val ym = selectedMonth.value
    // A record is kept only when parseRecordDate, using the date text and the clock-in timestamp,
    // equals the pair (year, month). For example, with YearMonthKey(Y, 3), only records parsing to
    // Y to 3 remain.
    val monthFilteredRecords = records
        .filter { MonthlyAttendanceExcelExporter.parseRecordDate(it.date, it.clockInTimestamp) == ym.year to ym.month }
        .sortedWith(ClockInDescendingComparator())
    // The recap receives all of the user-filtered records and the month key, not
    // monthFilteredRecords.
    val monthlySummaries = MonthlyAttendanceExcelExporter.buildMonthlyRecap(ym, targetUsers, records, leaveRequests, staffSchedules)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Riwayat Absensi", fontWeight = FontWeight.Bold, color = textDark) },
                navigationIcon = { BackIconButton(onBack)() },
                actions = {
                    IconButton(onClick = { showExportResult(context, ReportExportHelper.exportAttendanceExcel(context, monthFilteredRecords)) }) {
                        Icon(Icons.Default.Download, contentDescription = "Ekspor Absensi + Foto (.xls)", tint = primaryBlue)
                    }
                }
            )
        },
        containerColor = surfaceBg
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The four totals are sums over the recap entries, so an empty recap gives 0 for each;
            // Alpha has no total here.
            attendanceHistoryItems(
                monthlySummaries, monthFilteredRecords, selectedMonth, targetUsers,
                monthlySummaries.sumOf { it.countTepatWaktu }, monthlySummaries.sumOf { it.countTerlambat },
                monthlySummaries.sumOf { it.countIzin }, monthlySummaries.sumOf { it.countLibur },
                isRestrictedStaff, userToDeleteTarget, currentUser, recordToDeleteTarget,
                selectedPhotoBase64, selectedPhotoTitle, selectedPhotoSubtitle
            )
        }
    }

    // The dialog stays while a target is set; both outside dismiss and "Batal" clear it through
    // ClearUserTargetAction.
    userToDeleteTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = ClearUserTargetAction(userToDeleteTarget),
            title = { Text("Hapus Data Absen ${target.name}?", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // The three options are separate actions that share onDeleteUserAttendance,
                    // the target and the context. Each also gets userToDeleteTarget, and only the
                    // month option also gets selectedMonth.
                    TextButton(onClick = DeleteMonthAttendanceAction(onDeleteUserAttendance, target, context, selectedMonth, userToDeleteTarget)) {
                        MonthDeleteButtonLabel(selectedMonth)(this)
                    }
                    TextButton(onClick = DeleteAllAttendanceAction(onDeleteUserAttendance, target, context, userToDeleteTarget)) {
                        Text("Hapus Semua Riwayat Absen", color = dangerRed, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    TextButton(onClick = DeleteResignedUserAction(onDeleteUserAttendance, target, context, userToDeleteTarget)) {
                        Text("Hapus Permanen (Resign): Absen & Akun", color = dangerRed, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = ClearUserTargetAction(userToDeleteTarget)) { Text("Batal") } }
        )
    }

    // This is the single-record version of the same pattern: dismiss or "Batal" clears the target,
    // and "Hapus" hands the record to onDeleteSingleRecord.
    recordToDeleteTarget.value?.let { rec ->
        AlertDialog(
            onDismissRequest = ClearRecordTargetAction(recordToDeleteTarget),
            title = { Text("Hapus Log Absen?", fontWeight = FontWeight.Bold) },
            text = { Text("Log absen ${rec.userName} tanggal ${rec.date} akan dihapus.") },
            confirmButton = {
                TextButton(onClick = DeleteSingleRecordAction(onDeleteSingleRecord, rec, context, recordToDeleteTarget)) {
                    Text("Hapus", color = dangerRed, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = ClearRecordTargetAction(recordToDeleteTarget)) { Text("Batal") } }
        )
    }

    selectedPhotoBase64.value?.let { photo ->
        val image = remember(photo) {
            // Invalid Base64 throws and becomes null here; undecodable bytes make decodeByteArray
            // return null. Either way the dialog shows only the texts and the close button.
            runCatching {
                // substringAfter returns the whole string when the marker is absent, so both a
                // data-URL and bare Base64 decode.
                val bytes = Base64.decode(photo.substringAfter("base64,"), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
        Dialog(onDismissRequest = ClosePhotoAction(selectedPhotoBase64)) {
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The title and subtitle are set together with the photo by the preview
                    // callback; orEmpty covers a null in either.
                    Text(selectedPhotoTitle.value.orEmpty(), fontWeight = FontWeight.Bold, color = textDark)
                    Text(selectedPhotoSubtitle.value.orEmpty(), fontSize = 12.sp, color = textMuted)
                    if (image != null) {
                        Image(image, contentDescription = selectedPhotoTitle.value, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
                    }
                    TextButton(onClick = ClosePhotoDialogAction(selectedPhotoBase64)) { Text("Tutup") }
                }
            }
        }
    }
}

/** Toast for a ReportExportHelper result: the file's name, or the failure. */
internal fun showExportResult(context: Context, result: Result<String>) {
    // onSuccess returns the same Result, so onFailure can chain. File(it).name keeps only the last
    // path segment, e.g. "/dir/absen.xls" shows "absen.xls".
    result.onSuccess { Toast.makeText(context, "Berhasil ekspor ${File(it).name}!", Toast.LENGTH_LONG).show() }
        .onFailure { Toast.makeText(context, "Gagal ekspor: ${it.message}", Toast.LENGTH_LONG).show() }
}

@Composable
internal fun MonthSelectorHeader(selectedMonth: MutableState<YearMonthKey>, targetUsers: List<User>) {
    val ym = selectedMonth.value
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Going back from January wraps to December of the previous year: (Y, 1) becomes (Y - 1,
        // 12).
        IconButton(onClick = { selectedMonth.value = if (ym.month == 1) YearMonthKey(ym.year - 1, 12) else YearMonthKey(ym.year, ym.month - 1) }) {
            Icon(Icons.Default.ChevronLeft, contentDescription = "Bulan sebelumnya")
        }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(ym.displayName(), fontWeight = FontWeight.Bold, fontSize = 16.sp, color = textDark)
            // For restricted staff this is always 1, since targetUsers holds only the current
            // user.
            Text("${targetUsers.size} orang", fontSize = 11.sp, color = textMuted)
        }
        // Going forward from December wraps to January of the next year: (Y, 12) becomes (Y + 1,
        // 1). There is no upper bound, so future months can be selected.
        IconButton(onClick = { selectedMonth.value = if (ym.month == 12) YearMonthKey(ym.year + 1, 1) else YearMonthKey(ym.year, ym.month + 1) }) {
            Icon(Icons.Default.ChevronRight, contentDescription = "Bulan berikutnya")
        }
    }
}

@Composable
internal fun SummaryStat(label: String, value: String, valueColor: Color) {
    // Merging descendants makes accessibility services read the value and its label as one item.
    Column(Modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = valueColor, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * One recap row per person; the delete button only stores the person as the pending target, and
 * the dialog in AttendanceHistoryScreen does the rest.
 */
@Composable
internal fun MonthlyUserSummaryItem(summary: MonthlyUserSummary, isRestrictedStaff: Boolean, userToDeleteTarget: MutableState<User?>) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(summary.user.name, fontWeight = FontWeight.Bold, color = textDark)
                Text(
                    "Tepat ${summary.countTepatWaktu} • Telat ${summary.countTerlambat} • Izin ${summary.countIzin} • Libur ${summary.countLibur} • Alpha ${summary.countAlpha}",
                    fontSize = 11.sp,
                    color = textMuted
                )
            }
            Surface(shape = RoundedCornerShape(8.dp), color = primaryBlue.copy(alpha = 0.1f), content = MonthlySummaryHadirText(summary))
            if (!isRestrictedStaff) {
                IconButton(onClick = DeleteUserAction(summary, userToDeleteTarget), content = DeleteUserIcon(summary))
            }
        }
    }
}

@Composable
internal fun MonthlyRecordsHeader(isRestrictedStaff: Boolean, currentUser: User, selectedMonth: MutableState<YearMonthKey>) {
    // uppercase() applies to the whole text, including the user's name and the month's display
    // name.
    Text(
        text = "${if (isRestrictedStaff) "LOG ABSEN ${currentUser.name}" else "SEMUA LOG ABSEN"} (${selectedMonth.value.displayName()})".uppercase(),
        color = textMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.8.sp
    )
}

@Composable
internal fun EmptyMonthMessage(selectedMonth: MutableState<YearMonthKey>) {
    // This message shows only when the month has no records; the header above it still appears.
    Text(
        "Belum ada log absen di bulan ${selectedMonth.value.displayName()}",
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        color = textMuted,
        fontSize = 13.sp,
        textAlign = TextAlign.Center
    )
}

/**
 * The default no-op callbacks let the card be used read-only, without delete or preview handling.
 */
@Composable
internal fun AttendanceRecordCard(
    record: AttendanceRecord,
    isRestrictedStaff: Boolean,
    onDeleteRecord: (AttendanceRecord) -> Unit = NoOpRecordAction,
    onPreviewPhoto: (String, String, String) -> Unit = NoOpPhotoPreview
) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(record.userName, fontWeight = FontWeight.Bold, color = textDark)
                    Text(record.date, fontSize = 11.sp, color = textMuted)
                }
                // The status is compared case-insensitively with "TERLAMBAT"; any other value is
                // passed as false.
                LateStatusLabel(record.attendanceStatus.equals("TERLAMBAT", ignoreCase = true))
                if (!isRestrictedStaff) {
                    IconButton(onClick = DeleteRecordAction(onDeleteRecord, record)) {
                        Icon(Icons.Default.DeleteOutline, contentDescription = "Hapus log ${record.userName} ${record.date}", tint = dangerRed)
                    }
                }
            }
            // A time with a selfie opens it.
            Row {
                // Both time buttons are always clickable; the camera mark is added only when that
                // photo is non-null.
                TextButton(onClick = ClockInPhotoAction(record, onPreviewPhoto)) {
                    // A missing clock time shows as "--:--".
                    Text("Masuk ${record.clockInTime ?: "--:--"}" + if (record.clockInPhotoBase64 != null) " 📷" else "", fontSize = 12.sp)
                }
                TextButton(onClick = ClockOutPhotoAction(record, onPreviewPhoto)) {
                    Text("Pulang ${record.clockOutTime ?: "--:--"}" + if (record.clockOutPhotoBase64 != null) " 📷" else "", fontSize = 12.sp)
                }
            }
        }
    }
}
