/*
 * Lets a user pick months of a year and export attendance to Excel, and shows per-month summary
 * counts on each month card. Input lists are first narrowed by role, and the narrowed lists feed
 * both the statistics and every export call. The selected year drives the list of twelve month
 * keys, which drives the statistics map, which decides which months are shown. Selection lives in
 * one shared state object that the month cards, the select-all button and the bottom export row
 * all read and write. Changing the year clears the selection.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textPrimary
import com.lannotro.staffcontrol.ui.theme.textSecondary
import com.lannotro.staffcontrol.ui.theme.textTertiary
import com.lannotro.staffcontrol.util.MonthlyAttendanceExcelExporter
import com.lannotro.staffcontrol.util.ReportExportHelper
import com.lannotro.staffcontrol.util.YearMonthKey
import java.text.DateFormatSymbols
import java.util.Locale

/**
 * Root screen composable. Staff-type users see and export only their own records, while other
 * roles see everyone's records and also get sales and customer export buttons. All filtering and
 * statistics are memoized with remember, so they are recomputed only when their listed keys
 * change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MonthlyExcelExportScreen(
    currentUser: User?,
    records: List<AttendanceRecord>,
    users: List<User>,
    leaves: List<LeaveRequest>,
    schedules: List<StaffSchedule>,
    salesReports: List<SalesReport> = emptyList(),
    customerEntries: List<PromotorCustomerEntry> = emptyList(),
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Captured once per composition lifetime, so the year tabs and the "Bulan ini" badge stay
    // anchored to the month in effect when the screen first opened.
    val currentYm = remember { MonthlyAttendanceExcelExporter.getCurrentYearMonth() }

    var selectedYear by remember { mutableStateOf(currentYm.year) }
    // Kept as a raw MutableState so the same object can be handed to ExportRow, while the
    // delegated var below gives local code plain read and write access to the same value.
    val checkedMonthsState = remember { mutableStateOf<Set<YearMonthKey>>(emptySet()) }
    var checkedMonths by checkedMonthsState

    // A null user yields false here, so a missing user is treated like an admin-type viewer and
    // sees all records.
    val isStaffUser = currentUser?.role == UserRole.PROMOTOR || currentUser?.role == UserRole.STAFF || currentUser?.role == UserRole.MAGANG

    // Filter data sesuai role
    val monthRecords = remember(records, currentUser, isStaffUser) {
        // Staff users keep only records whose userId matches their own id. Every other case keeps
        // the full list unchanged.
        if (isStaffUser && currentUser != null) records.filter { it.userId == currentUser.id } else records
    }

    // Staff users get a single-element list of themselves. Others get every user, falling back to
    // the current user alone when the user list is empty, or to an empty list when there is no
    // current user either.
    val targetUsers = remember(users, currentUser, isStaffUser) {
        when {
            isStaffUser && currentUser != null -> listOf(currentUser)
            users.isNotEmpty() -> users
            else -> listOfNotNull(currentUser)
        }
    }

    // Bulan-bulan dalam tahun yang dipilih
    val monthsOfYear = remember(selectedYear) {
        (1..12).map { month -> YearMonthKey(selectedYear, month) }
    }

    // Hitung statistik per bulan secara REKAP: presensi + izin + libur
    val monthStatsMap = remember(selectedYear, monthRecords, targetUsers, leaves, schedules) {
        // The map is keyed by all twelve months of the selected year. monthsOfYear is derived from
        // selectedYear, so keying on selectedYear keeps the two consistent.
        monthsOfYear.associateWith { ym ->
            val recs = monthRecords.filter { rec ->
                val parts = MonthlyAttendanceExcelExporter.parseRecordDate(rec.date, rec.clockInTimestamp)
                // A record counts toward a month only if its date parses. Records whose date
                // cannot be parsed return null and are left out of every month's recordCount.
                parts != null && parts.first == ym.year && parts.second == ym.month
            }
            // Hitung rekap penuh (presensi + izin + libur)
            val recapData = MonthlyAttendanceExcelExporter.buildMonthlyRecap(
                ym, targetUsers, monthRecords, leaves, schedules
            )
            // recordCount comes from the month-filtered list, while the other four counts are sums
            // over the rows returned by buildMonthlyRecap, which receives the whole narrowed
            // record list plus the month key.
            MonthCardStats(
                recordCount = recs.size,
                tepatWaktu = recapData.sumOf { it.countTepatWaktu },
                terlambat = recapData.sumOf { it.countTerlambat },
                izin = recapData.sumOf { it.countIzin },
                libur = recapData.sumOf { it.countLibur }
            )
        }
    }

    // Hanya tampilkan bulan yang ada datanya (record presensi ATAU izin)
    val monthsWithData = remember(monthStatsMap) {
        // A month is visible only if it has attendance records or leave counts. For example, a
        // month whose only non-zero count is libur = 4 stays hidden.
        monthStatsMap
            .filter { (_, stats) -> stats.recordCount > 0 || stats.izin > 0 }
            .keys
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Presensi", fontWeight = FontWeight.Bold, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Kembali", tint = Color.White)
                    }
                },
                // Sales and customer reports, for the roles that see everyone's data.
                actions = {
                    if (!isStaffUser) {
                        // Both report exports use the unfiltered salesReports and customerEntries
                        // lists. The result of each export is passed to showExportResult for
                        // feedback.
                        IconButton(onClick = { showExportResult(context, ReportExportHelper.exportSalesCsv(context, salesReports)) }) {
                            Icon(Icons.Default.PointOfSale, contentDescription = "Ekspor Penjualan (.csv)", tint = Color.White)
                        }
                        IconButton(onClick = { showExportResult(context, ReportExportHelper.exportCustomerEntriesExcel(context, customerEntries)) }) {
                            Icon(Icons.Default.Groups, contentDescription = "Ekspor Data Customer (.xls)", tint = Color.White)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = primaryBlue,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = surfaceBg,
        bottomBar = {
            if (checkedMonths.isNotEmpty()) {
                // The bottom bar exists only while at least one month is checked, so it disappears
                // again once the selection is cleared.
                Surface(color = Color.White, shadowElevation = 8.dp, modifier = Modifier.navigationBarsPadding()) {
                    // ExportRow returns a composable lambda, and the trailing () invokes it here.
                    // It is given the same narrowed users and records as the per-month download.
                    ExportRow(checkedMonthsState, context, targetUsers, monthRecords, leaves, schedules)()
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // ── Tab Tahun ────────────────────────────────────────────────────
            item {
                // The tabs always cover exactly three years: the year before, the current year and
                // the year after, taken from currentYm.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    (currentYm.year - 1..currentYm.year + 1).forEach { y ->
                        val isSelected = y == selectedYear
                        Surface(
                            modifier = Modifier.clickable {
                                // Changing the year resets the selection, because checked keys
                                // carry their own year and would otherwise stay selected but
                                // hidden under a different tab.
                                selectedYear = y
                                checkedMonths = emptySet()
                            },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isSelected) primaryBlue else surfaceBg,
                            border = if (isSelected) null else
                                BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.6f))
                        ) {
                            Text(
                                text = "$y",
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp,
                                color = if (isSelected) Color.White else textSecondary,
                                modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)
                            )
                        }
                    }
                }
            }

            // ── Pilih Semua / Batal ───────────────────────────────────────────
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Tap bulan untuk memilih, lalu Export Excel",
                        fontSize = 11.sp,
                        color = textTertiary,
                        modifier = Modifier.weight(1f)
                    )
                    // This is a toggle based on counts alone. With 3 visible months and 2 checked,
                    // the sizes differ, so a tap selects all 3. With all 3 checked, a tap clears
                    // the selection. When no month has data, both sizes are 0, so the label reads
                    // "Batal Semua" and a tap leaves the selection empty.
                    TextButton(onClick = {
                        checkedMonths = if (checkedMonths.size == monthsWithData.size)
                            emptySet() else monthsWithData.toSet()
                    }) {
                        Text(
                            text = if (checkedMonths.size == monthsWithData.size) "Batal Semua" else "Pilih Semua",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = primaryBlue
                        )
                    }
                }
            }

            // ── Daftar Bulan ─────────────────────────────────────────────────
            val visibleMonths = monthsOfYear.filter { it in monthsWithData }
            // The empty-year message is added as its own item. The items call below then adds
            // nothing, because visibleMonths is empty.
            if (visibleMonths.isEmpty()) {
                item {
                    Text(
                        text = "Belum ada data presensi di tahun $selectedYear",
                        fontSize = 13.sp,
                        color = textSecondary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp)
                    )
                }
            }
            // Months keep January-to-December order because they are filtered from monthsOfYear.
            items(visibleMonths) { ym ->
                val stats = monthStatsMap[ym]
                val isChecked = ym in checkedMonths
                // The months array from DateFormatSymbols is zero-based while ym.month runs from 1
                // to 12, so month 3 reads index 2. The Indonesian locale supplies the local month
                // names.
                val monthLabel = DateFormatSymbols(Locale("id", "ID")).months[ym.month - 1] + " " + ym.year
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // isChecked is captured at composition time, and each tap recomposes
                            // the card, so the next tap sees the updated value.
                            checkedMonths = if (isChecked) checkedMonths - ym else checkedMonths + ym
                        },
                    shape = RoundedCornerShape(14.dp),
                    color = Color.White,
                    border = BorderStroke(
                        if (isChecked) 2.dp else 1.dp,
                        if (isChecked) primaryBlue else Color.LightGray.copy(alpha = 0.6f)
                    )
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With onCheckedChange set to null, the checkbox only displays state.
                            // Taps anywhere on the card, including on the box itself, go through
                            // the card's clickable.
                            Checkbox(checked = isChecked, onCheckedChange = null)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = monthLabel,
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp,
                                color = textPrimary,
                                modifier = Modifier.weight(1f)
                            )
                            // The badge appears only on the card whose key equals currentYm, which
                            // is never the case when a past or future year tab is selected.
                            if (ym == currentYm) {
                                ExportMonthBadge("Bulan ini", primaryBlue.copy(alpha = 0.12f), primaryBlue)
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            // Export langsung satu bulan ini saja
                            IconButton(onClick = MonthExportClick(context, ym, targetUsers, monthRecords, leaves, schedules)) {
                                Icon(Icons.Default.Download, contentDescription = "Export Excel",
                                    tint = Color(0xFF1B5E20))
                            }
                        }
                        // Every visible month is a key of monthStatsMap, so this null guard only
                        // protects against a lookup that fails unexpectedly.
                        if (stats != null) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Each of the five badges has weight 1f, so they split the row
                                // width equally whatever their text length.
                                ExportMonthBadge("Presensi ${stats.recordCount}", Color(0xFFECEFF1), Color(0xFF37474F),
                                    Modifier.weight(1f))
                                ExportMonthBadge("Tepat ${stats.tepatWaktu}", Color(0xFFE8F5E9), Color(0xFF1B5E20),
                                    Modifier.weight(1f))
                                ExportMonthBadge("Telat ${stats.terlambat}", Color(0xFFFFF3E0), Color(0xFFE65100),
                                    Modifier.weight(1f))
                                ExportMonthBadge("Izin ${stats.izin}", Color(0xFFE3F2FD), Color(0xFF0D47A1),
                                    Modifier.weight(1f))
                                ExportMonthBadge("Libur ${stats.libur}", Color(0xFFF3E5F5), Color(0xFF4A148C),
                                    Modifier.weight(1f))
                            }
                        }
                    }
                }
            }

        }
    }
}

/**
 * Small rounded label with a coloured background. Text is capped at one line, so long values are
 * cut off rather than making the badge taller, which keeps the badge rows the same height.
 */
@Composable
private fun ExportMonthBadge(text: String, bgColor: Color, textColor: Color, modifier: Modifier = Modifier) {
    Surface(shape = RoundedCornerShape(8.dp), color = bgColor, modifier = modifier) {
        Box(modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp), contentAlignment = Alignment.Center) {
            Text(text, fontSize = 10.sp, fontWeight = FontWeight.Bold, color = textColor, maxLines = 1)
        }
    }
}
