/*
 * Click callback that exports one month to an Excel file through MonthlyAttendanceExcelExporter
 * and reports the outcome in a long toast: the file name on success, or the exception message on
 * failure.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.MonthlyAttendanceExcelExporter
import com.lannotro.staffcontrol.util.YearMonthKey

internal class MonthExportClick(
    private val context: Context,
    private val ym: YearMonthKey,
    private val targetUsers: List<User>,
    private val filteredRecords: List<AttendanceRecord>,
    private val leaves: List<LeaveRequest>,
    private val schedules: List<StaffSchedule>,
) : () -> Unit {
    override fun invoke() {
        // The exporter returns a Result directly, so each toast shows only once the export has
        // finished inside this same call.
        val r = MonthlyAttendanceExcelExporter.exportSingleMonthExcel(
            context, ym, targetUsers, filteredRecords, leaves, schedules, true
        )
        r.onSuccess { file -> Toast.makeText(context, "Berhasil ekspor ${file.name}!", Toast.LENGTH_LONG).show() }
        r.onFailure { e -> Toast.makeText(context, "Gagal ekspor: ${e.message}", Toast.LENGTH_LONG).show() }
    }
}
