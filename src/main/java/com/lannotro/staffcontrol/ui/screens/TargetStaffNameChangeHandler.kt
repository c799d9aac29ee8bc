package com.lannotro.staffcontrol.ui.screens

/**
 * 取代 `FollowUpWhatsAppScreen` 新增 lead 對話框中負責人姓名欄位
 * `onValueChange = { targetStaffName = it }` lambda 的具名類別。
 */
internal class TargetStaffNameChangeHandler(
    private val targetStaffName: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the text as typed and keeps it after an add; it is trimmed on confirm.
        targetStaffName.value = it
    }
}
