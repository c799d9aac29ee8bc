package com.lannotro.staffcontrol.ui.screens

/**
 * Closes the add-punishment dialog.
 */
class DismissAddDialogAction(
    private val showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog; no punishment is recorded here.
        showAddDialog.value = false
    }
}
