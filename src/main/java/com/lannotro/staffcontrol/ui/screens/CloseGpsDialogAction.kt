/*
 * Hides the GPS edit dialog by clearing its visibility flag, leaving the typed inputs unchanged.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class CloseGpsDialogAction(
    private val showEditGpsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditGpsDialog.value = false
    }
}
