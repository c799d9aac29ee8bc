/*
 * Orders attendance records newest first by comparing clock-in timestamps with the arguments
 * swapped.
 */
package com.lannotro.staffcontrol

import com.lannotro.staffcontrol.model.AttendanceRecord
import java.util.Comparator
import kotlin.comparisons.compareValues

class ClockInDescendingComparator : Comparator<AttendanceRecord> {
    override fun compare(a: AttendanceRecord, b: AttendanceRecord): Int {
        // Passing b before a reverses the natural ascending order.
        return compareValues(b.clockInTimestamp, a.clockInTimestamp)
    }
}
