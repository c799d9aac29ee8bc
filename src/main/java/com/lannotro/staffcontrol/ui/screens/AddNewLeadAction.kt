/*
 * Builds a new follow-up lead from the add-lead dialog's form state and passes it to the caller's
 * callback. It comes in two forms: a class that takes the role from state, and a factory lambda
 * that always uses the promotor role. Both read the MutableState fields only when invoked, so they
 * see the latest typed values, and then write back to the same states to reset the form.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.UserRole
/**
 * 姓名與電話皆非空白時，以各欄位（去除前後空白）建立新 lead 並交給 `onAddNewLead`，
 * 接著清空姓名、將電話重設為 "0812"，並關閉對話框。
 */
internal class AddNewLeadAction(
    private val onAddNewLead: (FollowUpLead) -> Unit,
    private val leads: List<FollowUpLead>,
    private val custName: MutableState<String>,
    private val custPhone: MutableState<String>,
    private val prodInterest: MutableState<String>,
    private val targetStaffName: MutableState<String>,
    private val targetRole: MutableState<UserRole>,
    private val headStoreInstruction: MutableState<String>,
    private val waTemplate: MutableState<String>,
    private val showAddLeadDialog: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        if (custName.value.isNotBlank() && custPhone.value.isNotBlank()) {
            // The id is "DB-0" followed by the list size plus one, with no padding: 3 leads give
            // "DB-04" and 10 leads give "DB-011".
            val newLead = FollowUpLead(
                id = "DB-0${leads.size + 1}",
                customerName = custName.value.trim(),
                whatsappNumber = custPhone.value.trim(),
                productInterest = prodInterest.value.trim(),
                assignedToName = targetStaffName.value.trim(),
                assignedRole = targetRole.value,
                instructionFromHeadStore = headStoreInstruction.value.trim(),
                messageTemplate = waTemplate.value.trim(),
                status = FollowUpStatus.BELUM_DIFOLLOWUP
            )
            // The lead is fully built from the current values before the reset below, so clearing
            // the fields cannot change it.
            onAddNewLead(newLead)

            // Product interest, staff name, role, instruction and template are left untouched, so
            // they carry over into the next lead.
            custName.value = ""
            custPhone.value = "0812"

            showAddLeadDialog.value = false
        }
    }
}

/**
 * Follows the same rule as the class, but the role is always PROMOTOR and no role state is taken.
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
    if (custName.value.isNotBlank() && custPhone.value.isNotBlank()) {
        // The parentheses around the id addition keep it numeric: with 2 leads the id is "DB-03",
        // not "DB-021".
        onAddNewLead(
            FollowUpLead(
                id = "DB-0" + (leads.size + 1),
                customerName = custName.value.trim(),
                whatsappNumber = custPhone.value.trim(),
                productInterest = prodInterest.value.trim(),
                assignedToName = targetPromotorName.value.trim(),
                assignedRole = UserRole.PROMOTOR,
                instructionFromHeadStore = headStoreInstruction.value.trim(),
                messageTemplate = waTemplate.value.trim(),
                status = FollowUpStatus.BELUM_DIFOLLOWUP
            )
        )
        custName.value = ""
        custPhone.value = "0812"
        showAddLeadDialog.value = false
    }
}
