/*
 * Invoking this sets the shared attendance record state to null, so Compose readers of it
 * recompose with no record.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.AttendanceRecord

internal class ClearRecordTargetAction(
    private val recordToDeleteTarget: MutableState<AttendanceRecord?>
) : () -> Unit {
    override fun invoke() {
        recordToDeleteTarget.value = null
    }
}
