/*
 * Builds a no-argument callback that, when run, reports the lead's id with status CLOSING_ORDER
 * and the formatted current time through onUpdateLeadStatus.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus

import java.text.SimpleDateFormat
import java.util.Date

// Marks the lead as a closed order, stamped with the current time
internal class MarkClosingOrderAction (
    private val timeFormat: SimpleDateFormat,
    private val onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    private val lead: FollowUpLead
) : () -> Unit {

    override operator fun invoke() {
        // The time is read when the callback is invoked, not when it is built, so each click gets
        // its own stamp.
        val time = timeFormat.format(Date())
        onUpdateLeadStatus(
            lead.id,
             FollowUpStatus.CLOSING_ORDER,
            time
        )
    }
}
