package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Hides the dialog but keeps every field's entered text.
 */
internal fun dismissAddLeadDialogAction(
    showAddLeadDialog: MutableState<Boolean>
): () -> Unit = {
    showAddLeadDialog.value = false
}
