/*
 * Hides the assignment dialog by clearing its visibility flag, without touching the staff
 * selection.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class CloseAssignDialogAction(
    private val showAssignDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAssignDialog.value = false
    }
}
