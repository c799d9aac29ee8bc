/*
 * Renders one row of a lazy list by casting the item at the index to FollowUpLead and drawing it
 * as a card. The card is wired to two actions, one that opens WhatsApp and one that marks a
 * closing order. Both share the same timeFormat and onUpdateLeadStatus, so status changes from
 * either reach one callback.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.User
import java.text.SimpleDateFormat

/**
 * Takes the lead at the given index and shows it as a `FollowUpLeadCard`.
 */
internal class ItemContentLambda(
    private val items: List<Any>,
    private val canExecuteFollowUp: Boolean,
    private val currentUser: User,
    private val timeFormat: SimpleDateFormat,
    private val onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke(index: Int) {
        // If the item at this index is not a FollowUpLead, the cast throws ClassCastException.
        val lead = items[index] as FollowUpLead
        // New action objects are created on every recomposition of the row, and each is given this
        // row's lead.
        FollowUpLeadCard(
            lead,
            canExecuteFollowUp,
            OpenWhatsAppAction(
                lead = lead,
                currentUser = currentUser,
                timeFormat = timeFormat,
                onUpdateLeadStatus = onUpdateLeadStatus,
                context = context,
            ),
            MarkClosingOrderAction(
                lead = lead,
                timeFormat = timeFormat,
                onUpdateLeadStatus = onUpdateLeadStatus,
            ),
        )
    }
}
