package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
/**
 * 取代 `FollowUpWhatsAppScreen` 中新增 lead 對話框關閉 lambda 的具名類別。
 */
internal class DismissAddLeadDialogAction(
    private val showAddLeadDialog: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Closes the dialog without clearing any field, so typed text is still there on reopen.
        showAddLeadDialog.value = false
    }
}

/**
 * Hides the dialog but keeps every field's entered text.
 */
internal fun dismissAddLeadDialogAction(
    showAddLeadDialog: MutableState<Boolean>
): () -> Unit = {
    showAddLeadDialog.value = false
}
