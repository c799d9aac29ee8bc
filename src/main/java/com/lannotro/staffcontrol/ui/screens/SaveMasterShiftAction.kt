/*
 * Builds a MasterShift from the dialog's text fields and hands it to the save callback. It then
 * clears the name and closes the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.MasterShift
import com.lannotro.staffcontrol.model.User

private class SaveMasterShiftAction(
    private val currentUser: User,
    private val onSaveMasterShift: (MasterShift) -> Unit,
    private val newMasterShiftName: MutableState<String>,
    private val newMasterShiftStart: MutableState<String>,
    private val newMasterShiftEnd: MutableState<String>,
    private val newMasterShiftDesc: MutableState<String>,
    private val showAddMasterShiftDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A whitespace-only name such as "  " trims to empty, so the default "Shift Baru" is used.
        val finalName = newMasterShiftName.value.trim().ifBlank { "Shift Baru" }
        // ID dibuat dari awalan MS-CUSTOM- dan timestamp saat ini
        val id = "MS-CUSTOM-${System.currentTimeMillis()}"
        // A blank start or end becomes 08:00 or 17:00. The description is only trimmed and may end
        // up empty, and storeId comes from the current user.
        onSaveMasterShift(
            MasterShift(
                id = id,
                name = finalName,
                startTime = newMasterShiftStart.value.trim().ifBlank { "08:00" },
                endTime = newMasterShiftEnd.value.trim().ifBlank { "17:00" },
                storeId = currentUser.storeId,
                description = newMasterShiftDesc.value.trim()
            )
        )
        // Only the name is reset, so the start, end and description keep their text the next time
        // the dialog opens.
        newMasterShiftName.value = ""
        showAddMasterShiftDialog.value = false
    }
}
