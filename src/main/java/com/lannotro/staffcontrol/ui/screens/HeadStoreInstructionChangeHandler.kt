package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中總店指示欄位
 * `onValueChange = { headStoreInstruction = it }` lambda 的具名類別。
 */
internal class HeadStoreInstructionChangeHandler(
    private val headStoreInstruction: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the text as typed. It is never checked for blank, and it is trimmed when the lead
        // is built.
        headStoreInstruction.value = it
    }
}
