/*
 * Closes the add-lead dialog by setting its shared visibility flag to false, offered both as a
 * class and as a lambda-returning function.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissAddLeadDialogAction(
    private val showAddLeadDialog: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showAddLeadDialog.value = false
    }
}

internal fun dismissAddLeadDialogAction(
    showAddLeadDialog: MutableState<Boolean>
): () -> Unit = {
    showAddLeadDialog.value = false
}
