/*
 * Sends one attendance record to the single-record delete callback, shows a short toast with the
 * record's userName, and then sets the shared record state to null.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.AttendanceRecord

internal class DeleteSingleRecordAction(
    private val onDeleteSingleRecord: (AttendanceRecord) -> Unit,
    private val rec: AttendanceRecord,
    private val context: Context,
    private val recordToDeleteTarget: MutableState<AttendanceRecord?>
) : () -> Unit {
    override fun invoke() {
        onDeleteSingleRecord(rec)
        Toast.makeText(
            context,
            "Log absen ${rec.userName} dihapus!",
            Toast.LENGTH_SHORT
        ).show()
        // Cleared last, so the record object is still available to the callback and the toast.
        recordToDeleteTarget.value = null
    }
}
