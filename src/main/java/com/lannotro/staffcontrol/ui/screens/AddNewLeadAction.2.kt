package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.UserRole

/**
 * Returns a handler that does nothing while name or phone is blank, leaving the dialog open.
 */
internal fun addNewLeadAction(
    onAddNewLead: (FollowUpLead) -> Unit,
    leads: List<FollowUpLead>,
    custName: MutableState<String>,
    custPhone: MutableState<String>,
    prodInterest: MutableState<String>,
    targetPromotorName: MutableState<String>,
    headStoreInstruction: MutableState<String>,
    waTemplate: MutableState<String>,
    showAddLeadDialog: MutableState<Boolean>
): () -> Unit = {
    if (custName.value.isNotBlank() == true && custPhone.value.isNotBlank() == true) {
        // The id comes from the list size with a fixed "0" prefix: 4 leads give "DB-05", 10 give
        // "DB-011".
        onAddNewLead(
            FollowUpLead(
                leadId = "DB-0" + (leads.size + 1),
                customerName = custName.value.trim(),
                customerPhone = custPhone.value.trim(),
                productInterest = prodInterest.value.trim(),
                assignedTo = targetPromotorName.value.trim(),
                assignedRole = UserRole.PROMOTOR,
                taskInstruction = headStoreInstruction.value.trim(),
                waTemplate = waTemplate.value.trim(),
                status = FollowUpStatus.BELUM_DIFOLLOWUP
            )
        )
        // Only name and phone are reset. The other fields carry over to the next lead.
        custName.value = ""
        custPhone.value = "0812"
        showAddLeadDialog.value = false
    }
}
