package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中名字欄位 `onValueChange = { custName = it }`
 * lambda 的具名類別。
 */
internal class CustNameChangeHandler(
    private val custName: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the raw text; trimming happens only when the lead is added.
        custName.value = it
    }
}
