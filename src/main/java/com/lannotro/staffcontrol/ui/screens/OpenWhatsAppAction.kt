/*
 * Packs everything openWhatsAppDirect needs into a no-argument callback, capturing the lead, user,
 * time format, status-update callback and context at construction so it can be passed where a
 * plain click handler is expected.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context

import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.User

import java.text.SimpleDateFormat

internal class OpenWhatsAppAction(
    private val lead: FollowUpLead,
    private val currentUser: User,
    private val timeFormat: SimpleDateFormat,
    private val onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    private val context: Context
) : () -> Unit {

    override operator fun invoke() {
        // The arguments are passed in a different order from the constructor, with lead last.
        openWhatsAppDirect(
                currentUser,
                timeFormat,
                onUpdateLeadStatus,
                context,
                lead
        )
    }
}
