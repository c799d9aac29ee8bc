/*
 * Closes the add dialog by setting its shared visibility flag to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class CloseAddDialog(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddDialog.value = false
    }
}
