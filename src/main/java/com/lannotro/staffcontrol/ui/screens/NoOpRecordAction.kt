/*
 * Shared record callback that takes an attendance record and does nothing with it.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AttendanceRecord

internal val NoOpRecordAction: (AttendanceRecord) -> Unit = {}
