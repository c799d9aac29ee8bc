/*
 * A singleton record callback that accepts any AttendanceRecord and does nothing with it.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AttendanceRecord

internal object IgnoreRecordCallback : (AttendanceRecord) -> Unit {
    override fun invoke(value: AttendanceRecord) {
        // Ignores the given record.
    }
}
