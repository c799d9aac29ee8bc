package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中產品欄位 `onValueChange = { prodInterest = it }`
 * lambda 的具名類別。
 */
internal class ProdInterestChangeHandler(
    private val prodInterest: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the text as typed. It may stay blank, since only name and phone are required.
        prodInterest.value = it
    }
}
