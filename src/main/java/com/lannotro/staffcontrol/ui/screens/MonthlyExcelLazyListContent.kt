/*
 * Builds the body of a lazy list where a user picks months of one year for attendance export.
 * MonthlyExcelLazyListContent is a LazyListScope builder that emits, in order, a year header, a
 * selection counter shown only when some month has data, one card per entry of monthsOfYear, and a
 * bottom spacer. All selection goes through the shared checkedMonths state. The card click, the
 * checkbox (via MonthCheckedChange) and the select-all button each assign a new set to it. Because
 * that state is read during composition, the affected items recompose. Each card's download button
 * runs MonthExportClick for that month alone.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.YearMonthKey

/**
 * monthStatsMap is looked up once per card, while the record, leave and schedule lists are not
 * read here and are only forwarded to the per-month export.
 */
internal class MonthlyExcelLazyListContent(
    private val monthsWithData: Set<YearMonthKey>,
    private val monthsOfYear: List<YearMonthKey>,
    private val selectedYear: MutableState<Int>,
    private val targetUsers: List<User>,
    private val checkedMonths: MutableState<Set<YearMonthKey>>,
    private val monthStatsMap: Map<YearMonthKey, MonthCardStats>,
    private val currentYm: YearMonthKey,
    private val context: Context,
    private val filteredRecords: List<AttendanceRecord>,
    private val leaves: List<LeaveRequest>,
    private val schedules: List<StaffSchedule>,
) : (LazyListScope) -> Unit {
    override fun invoke(
        scope: LazyListScope
    ) {
        scope.item(
            content = MonthlyHeaderContent(selectedYear, targetUsers, monthsWithData)
        )
        // With no month holding data there is nothing to select, so the counter row is left out;
        // this also keeps allChecked from being true just because containsAll of an empty set is
        // true.
        if (monthsWithData.isNotEmpty()) {
            scope.item(
                content = MonthlyCountsContent(monthsWithData, checkedMonths, selectedYear)
            )
        }
        
        // Items have no key and a single content type, so cards are matched by position; twelve
        // entries in monthsOfYear yield twelve cards.
        scope.items(
            count = monthsOfYear.size,
            key = null,
            contentType = { index -> null }
        ) { index ->
            val ym = monthsOfYear[index]
            // A month missing from monthStatsMap still gets a card, built from a default
            // MonthCardStats.
            val stats = monthStatsMap[ym]
                                    ?: MonthCardStats()
            val isCurrentMonth = ym == currentYm
            // Reading checkedMonths.value here subscribes this item to the selection, so toggling
            // a month recomposes its colours and checkbox.
            val isChecked = checkedMonths.value.contains(ym)
            // Leaves count as data on their own: a month with zero attendance records but one izin
            // enables checkbox and export, while a month with only libur does not.
            val hasData = stats.recordCount > 0 || stats.izin > 0
            // The click toggles from the isChecked captured at composition; each toggle assigns a
            // new set, so the item recomposes with the new value before the next tap.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { if (isChecked) checkedMonths.value -= ym else checkedMonths.value += ym }
                ,
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isChecked) Color(0xFFEFF6FF) else Color.White
                ),
                border = BorderStroke(
                    width = if (isChecked || isCurrentMonth) 1.5.dp else 1.dp,
                    color = when {
                        // Checked takes precedence, so a checked current month gets the blue
                        // border, not the green one; either state widens the border to 1.5 dp.
                        isChecked -> primaryBlue
                        isCurrentMonth -> Color(0xFF16A34A)
                        else -> cardBorderLight
                    }
                ),
                content = MonthCardContent(
                    isChecked,
                    ym,
                    hasData,
                    isCurrentMonth,
                    checkedMonths,
                    context,
                    targetUsers,
                    filteredRecords,
                    leaves,
                    schedules,
                    stats
                )
            )
        }
        // A trailing blank item leaves 80 dp of scroll room below the last card.
        scope.item { Spacer(Modifier.height(80.dp)) }
    }
}

// Year stepper and the count of people and months with data.
private fun MonthlyHeaderContent(
    selectedYear: MutableState<Int>,
    targetUsers: List<User>,
    monthsWithData: Set<YearMonthKey>
): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = DecrementYear(selectedYear)) { Icon(Icons.Default.ChevronLeft, contentDescription = "Tahun sebelumnya") }
        Text("${selectedYear.value}", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        IconButton(onClick = IncrementYear(selectedYear)) { Icon(Icons.Default.ChevronRight, contentDescription = "Tahun berikutnya") }
        Text("${targetUsers.size} orang • ${monthsWithData.size} bulan berisi data", fontSize = 11.sp, color = textMuted)
    }
}

// The selection count with select all / none over the months with data.
private fun MonthlyCountsContent(
    monthsWithData: Set<YearMonthKey>,
    checkedMonths: MutableState<Set<YearMonthKey>>,
    selectedYear: MutableState<Int>
): @Composable LazyItemScope.() -> Unit = {
    val allChecked = checkedMonths.value.containsAll(monthsWithData)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The number shown is the size of the whole checked set, not a count filtered to
        // selectedYear or to months with data.
        Text("${checkedMonths.value.size} bulan dipilih (${selectedYear.value})", fontSize = 12.sp, color = textMuted, modifier = Modifier.weight(1f))
        // Select all replaces the set with exactly monthsWithData, dropping any other checked
        // months; clearing empties the whole set.
        TextButton(onClick = { checkedMonths.value = if (allChecked) emptySet() else monthsWithData }) {
            Text(if (allChecked) "Batal Semua" else "Pilih Semua", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = primaryBlue)
        }
    }
}

// A month card: checkbox, name, counts and a one-month export.
@Composable
private fun MonthCardContent(
    isChecked: Boolean,
    ym: YearMonthKey,
    hasData: Boolean,
    isCurrentMonth: Boolean,
    checkedMonths: MutableState<Set<YearMonthKey>>,
    context: Context,
    targetUsers: List<User>,
    filteredRecords: List<AttendanceRecord>,
    leaves: List<LeaveRequest>,
    schedules: List<StaffSchedule>,
    stats: MonthCardStats
): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Disabled when the month has no data, so the checkbox itself cannot select such a month.
        Checkbox(checked = isChecked, onCheckedChange = MonthCheckedChange(ym, checkedMonths), enabled = hasData)
        Column(Modifier.weight(1f)) {
            Text(ym.displayName() + if (isCurrentMonth) " • Bulan ini" else "", fontWeight = FontWeight.Bold)
            Text("Presensi ${stats.recordCount} • Tepat ${stats.tepatWaktu} • Telat ${stats.terlambat} • Izin ${stats.izin} • Libur ${stats.libur}", fontSize = 11.sp, color = textMuted)
        }
        // A new MonthExportClick is built on each composition, so the export uses the lists passed
        // to this card; the button is disabled when hasData is false.
        IconButton(onClick = MonthExportClick(context, ym, targetUsers, filteredRecords, leaves, schedules), enabled = hasData) {
            Icon(Icons.Default.FileDownload, contentDescription = "Export ${ym.displayName()}")
        }
    }
}
