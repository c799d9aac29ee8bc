package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中 WhatsApp 範本欄位
 * `onValueChange = { waTemplate = it }` lambda 的具名類別。
 */
internal class WaTemplateChangeHandler(
    private val waTemplate: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the text as typed. It becomes assignedWaTemplate after trimming and persists
        // between adds.
        waTemplate.value = it
    }
}
