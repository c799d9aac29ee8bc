/*
 * Adds the attendance history rows to a lazy list in a fixed order: month selector, totals card,
 * optional per-user monthly summaries, a records header, then either an empty-month message or one
 * card per record. No state is kept here. The MutableState holders are shared with the caller, so
 * delete and photo-preview taps only write target values that the caller can read.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.MonthlyUserSummary
import com.lannotro.staffcontrol.util.YearMonthKey

internal fun LazyListScope.attendanceHistoryItems(
    monthlySummaries: List<MonthlyUserSummary>,
    monthFilteredRecords: List<AttendanceRecord>,
    selectedMonth: MutableState<YearMonthKey>,
    targetUsers: List<User>,
    totalTepatWaktu: Int,
    totalTerlambat: Int,
    totalIzin: Int,
    totalLibur: Int,
    isRestrictedStaff: Boolean,
    userToDeleteTarget: MutableState<User?>,
    currentUser: User,
    recordToDeleteTarget: MutableState<AttendanceRecord?>,
    selectedPhotoBase64: MutableState<String?>,
    selectedPhotoTitle: MutableState<String?>,
    selectedPhotoSubtitle: MutableState<String?>
) {
    item {
        MonthSelectorHeader(selectedMonth, targetUsers)
    }

    item {
        AttendanceHistoryTotalsCard(totalTepatWaktu, totalTerlambat, totalIzin, totalLibur)(this)
    }

    // The month header and the summary rows are skipped together when there are no summaries, so
    // the header never appears on its own.
    if (monthlySummaries.isNotEmpty()) {
        item {
            AttendanceHistoryMonthHeader(selectedMonth)(this)
        }

        items(monthlySummaries.size) { index ->
            MonthlyUserSummaryItem(
                summary = monthlySummaries[index],
                isRestrictedStaff = isRestrictedStaff,
                userToDeleteTarget = userToDeleteTarget
            )
        }
    }

    item {
        MonthlyRecordsHeader(isRestrictedStaff, currentUser, selectedMonth)
    }

    // An empty month still gets one message row under the records header instead of nothing.
    if (monthFilteredRecords.isEmpty()) {
        item {
            EmptyMonthMessage(selectedMonth)
        }
    } else {
        items(monthFilteredRecords.size) { index ->
            AttendanceRecordCard(
                record = monthFilteredRecords[index],
                isRestrictedStaff = isRestrictedStaff,
                onDeleteRecord = { recordToDeleteTarget.value = it },
                onPreviewPhoto = { photoBase64, title, subtitle ->
                    selectedPhotoBase64.value = photoBase64
                    selectedPhotoTitle.value = title
                    selectedPhotoSubtitle.value = subtitle
                }
            )
        }
    }
}
