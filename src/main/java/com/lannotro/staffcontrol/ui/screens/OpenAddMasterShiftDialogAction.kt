/*
 * Shows the add-master-shift dialog by setting the shared visibility flag to true.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class OpenAddMasterShiftDialogAction(
    private val showAddMasterShiftDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddMasterShiftDialog.value = true
    }
}
