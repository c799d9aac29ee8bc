package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中電話欄位 `onValueChange = { custPhone = it }`
 * lambda 的具名類別。
 */
internal class CustPhoneChangeHandler(
    private val custPhone: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the raw text. Clearing the field replaces the "0812" prefix.
        custPhone.value = it
    }
}
