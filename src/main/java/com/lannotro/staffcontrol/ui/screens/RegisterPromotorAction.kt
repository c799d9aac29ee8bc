package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

/**
 * Builds a promotor from the form states, then either registers it or updates the promotor being
 * edited.
 */
internal class RegisterPromotorAction(
    private val onRegisterPromotor: (User) -> Unit,
    private val onUpdatePromotor: (String, User) -> Unit,
    private val prmName: MutableState<String>,
    private val prmEmail: MutableState<String>,
    private val prmId: MutableState<String>,
    private val promotors: List<User>,
    private val prmPassword: MutableState<String>,
    private val prmDepartment: MutableState<String>,
    private val prmShift: MutableState<String>,
    private val selectedStoreId: MutableState<String>,
    private val selectedStoreName: MutableState<String>,
    private val editingOriginalId: MutableState<String?>,
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Name, email and password are required. If one is blank, nothing is saved and the dialog
        // stays open.
        if (prmName.value.isNotBlank() && prmEmail.value.isNotBlank() && prmPassword.value.isNotBlank()) {
            // A blank ID is replaced by the next generated promotor ID
            val finalId = prmId.value.trim().uppercase().ifBlank {
                // A typed ID is trimmed and uppercased, so " ab1 " becomes "AB1".
                generateNextPromotorId(promotors)
            }

            // A blank department or shift falls back to a fixed default. Store fields are taken
            // exactly as selected.
            val newUser = User(
                id = finalId,
                name = prmName.value.trim(),
                email = prmEmail.value.trim(),
                password = prmPassword.value.trim(),
                role = UserRole.PROMOTOR,
                department = prmDepartment.value.trim().ifBlank { "Promosi & Penjualan Toko" },
                shift = prmShift.value.trim().ifBlank { "Shift Retail (09:00 - 18:00)" },
                storeId = selectedStoreId.value,
                storeName = selectedStoreName.value
            )

            // No original ID means a new registration, otherwise an edit
            val originalId = editingOriginalId.value
            if (originalId == null) {
                onRegisterPromotor(newUser)
            } else {
                // The original ID is passed separately because an edit may change the ID itself.
                onUpdatePromotor(originalId, newUser)
            }
            // Reached only after one of the two callbacks has run.
            showDialog.value = false
        }
    }
}
