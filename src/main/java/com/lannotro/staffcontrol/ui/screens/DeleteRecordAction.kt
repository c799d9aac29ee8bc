/*
 * Callable handler that gives its stored record to the delete callback, so a click needs no
 * arguments.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AttendanceRecord

internal class DeleteRecordAction(
    private val onDeleteRecord: (AttendanceRecord) -> Unit,
    private val record: AttendanceRecord
) : () -> Unit {
    override fun invoke() {
        onDeleteRecord(record)
    }
}
