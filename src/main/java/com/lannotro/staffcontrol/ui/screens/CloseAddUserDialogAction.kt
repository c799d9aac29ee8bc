/*
 * Click handler that hides the add-user dialog by setting its shared visibility flag to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseAddUserDialogAction(
    private val showAddUserDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showAddUserDialog.value = false }
}
