/*
 * Compose row with two buttons that act on a shared set of checked months. One button clears the
 * set. The other exports each checked month to its own .xlsx file through
 * MonthlyAttendanceExcelExporter. The same users, records, leaves and schedules go to every export
 * call. After exporting, it shows a toast and, when there are several files, opens a share
 * chooser.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.MonthlyAttendanceExcelExporter
import com.lannotro.staffcontrol.util.YearMonthKey
import java.io.File

/**
 * checkedMonths is both read for the export and cleared here, and writes to its value trigger
 * recomposition. The other lists are passed to the exporter unchanged.
 */
internal class ExportRow(
    private val checkedMonths: MutableState<Set<YearMonthKey>>,
    private val context: Context,
    private val targetUsers: List<User>,
    private val filteredRecords: List<AttendanceRecord>,
    private val leaves: List<LeaveRequest>,
    private val schedules: List<StaffSchedule>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Assigning a new empty set replaces the state value, so Compose recomposes and the
            // export label drops to 0.
            OutlinedButton(
                onClick = {
                    checkedMonths.value = emptySet()
                },
                shape = RoundedCornerShape(10.dp)
            ) {
                Text("BATAL", color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }

            // Export runs directly inside the click handler. sorted() relies on YearMonthKey being
            // Comparable, so months are exported in that order. isSingleTarget is true only when
            // exactly one month is checked.
            Button(
                onClick = {
                    val selected = checkedMonths.value.sorted()
                    val createdFiles = mutableListOf<File>()
                    var firstError: String? = null

                    selected.forEach { key ->
                        val result = MonthlyAttendanceExcelExporter.exportSingleMonthExcel(
                            context = context, monthKey = key, targetUsers = targetUsers,
                            activeRecords = filteredRecords, allLeaves = leaves,
                            allSchedules = schedules, isSingleTarget = selected.size == 1
                        )
                        // Each success is kept for sharing. A failure stores its message in
                        // firstError, and the loop still goes on to the remaining months.
                        result.onSuccess { f -> createdFiles.add(f) }
                            .onFailure { err -> firstError = err.message }
                    }

                    if (firstError != null) {
                        // Any failure ends here with only this toast: files that were already
                        // created are neither shared nor announced.
                        Toast.makeText(context, "Sebagian gagal: $firstError", Toast.LENGTH_LONG).show()
                    } else {
                        // With three months that all succeed, createdFiles has 3 entries and the
                        // chooser shares 3 URIs. One file gets only a toast with its name. An
                        // empty selection produces no files, so nothing is shown.
                        if (createdFiles.size > 1) {
                            val contentUris = ArrayList(createdFiles.map {
                                // The authority is the package name plus ".provider", and it must
                                // match a FileProvider declared for the app, or getUriForFile
                                // throws.
                                FileProvider.getUriForFile(context, "${context.packageName}.provider", it)
                            })
                            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                                // putParcelableArrayListExtra requires an ArrayList, which is why
                                // the mapped list is wrapped above.
                                putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris)
                                putExtra(Intent.EXTRA_SUBJECT, "Rekap Absensi ${createdFiles.size} Bulan (.xlsx)")
                                // Without this grant, the receiving app could not read the content
                                // URIs.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            val chooser = Intent.createChooser(shareIntent, "Bagikan ${createdFiles.size} File Excel Bulanan (.xlsx)")
                            // NEW_TASK is needed because the Context may not be an Activity, and
                            // starting an activity from a non-Activity context requires it.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(chooser)
                            Toast.makeText(context, "Berhasil membuat ${createdFiles.size} file .xlsx terpisah!", Toast.LENGTH_LONG).show()
                        } else if (createdFiles.size == 1) {
                            Toast.makeText(context, "Berhasil ekspor ${createdFiles.first().name}!", Toast.LENGTH_LONG).show()
                        }
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
            ) {
                Icon(Icons.Default.FileDownload, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                // The count reflects the live selection, for example "EXPORT 3 BULAN (.XLSX)" when
                // three months are checked.
                Text("EXPORT ${checkedMonths.value.size} BULAN (.XLSX)", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}
