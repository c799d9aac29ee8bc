/*
 * Hides the add-master-shift dialog by setting the shared visibility flag to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class CloseAddMasterShiftDialogAction(
    private val showAddMasterShiftDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddMasterShiftDialog.value = false
    }
}
