/*
 * Acts as a no-argument click handler that reads the dialog's shared Compose states, builds an
 * AdPunishment from the selected target and the current user, and passes it to the onAddPunishment
 * callback. It reads the text and selection states but does not reset them. The only state it
 * writes is the dialog visibility flag.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.PunishmentStatus
import com.lannotro.staffcontrol.model.User

/**
 * Confirm action of the add-punishment dialog: checks that a staff account is
 * selected, records a new punishment for it and closes the dialog.
 */
class PunishmentConfirmAction(
    private val context: android.content.Context,
    private val currentUser: User,
    private val onAddPunishment: (AdPunishment) -> Unit,
    private val selectedTargetUser: androidx.compose.runtime.MutableState<User?>,
    private val adCountText: androidx.compose.runtime.MutableState<String>,
    private val violationReason: androidx.compose.runtime.MutableState<String>,
    private val showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val target = selectedTargetUser.value
        if (target == null) {
            android.widget.Toast.makeText(
                context,
                "Pilih akun staf terlebih dahulu!",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            // Returning early leaves the dialog open and all states unchanged, so the user can
            // pick an account and confirm again.
            return
        }
        // Invalid input falls back to 3 ads; valid input is at least 1
        val jumlah = adCountText.value.toIntOrNull()?.coerceAtLeast(1) ?: 3
        // The timestamp is formatted on each confirm with the Indonesian locale, so month names
        // use Indonesian abbreviations.
        val dateStr = java.text.SimpleDateFormat(
            "dd MMM, HH:mm",
            java.util.Locale("id", "ID")
        ).format(java.util.Date())

        // Store fields fall back to the current user's store when the target has none, and a blank
        // reason becomes a default text. The id keeps only the last five digits of the clock; for
        // example, 1712345678901 ms gives PUN-78901.
        val newPunishment = AdPunishment(
            id = "PUN-${System.currentTimeMillis() % 100000}",
            promotorId = target.id,
            promotorName = target.name,
            headStoreId = currentUser.id,
            headStoreName = currentUser.name,
            storeId = target.storeId ?: currentUser.storeId,
            storeName = target.storeName ?: currentUser.storeName,
            violationReason = violationReason.value.ifBlank { "Pelanggaran Kedisiplinan Kerja" },
            requiredAdCount = jumlah,
            completedAdCount = 0,
            status = PunishmentStatus.BELUM_SELESAI,
            createdAt = dateStr
        )

        onAddPunishment(newPunishment)
        // The dialog closes only after the punishment has been handed to the callback. The toast
        // then reports the parsed count, not the raw text.
        showAddDialog.value = false
        android.widget.Toast.makeText(
            context,
            "Sanksi berhasil ditetapkan untuk ${target.name} ($jumlah iklan)!",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }
}
