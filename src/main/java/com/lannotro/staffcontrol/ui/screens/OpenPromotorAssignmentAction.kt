/*
 * Opens the promotor-assignment dialog for the given store, which may be null, and clears any
 * earlier promotor choice so a stale selection is not carried over.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User

private class OpenPromotorAssignmentAction(
    private val store: Store?,
    private val selectedStoreForPromotor: MutableState<Store?>,
    private val selectedPromotorForAssign: MutableState<User?>,
    private val showPromotorAssignmentDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedStoreForPromotor.value = store
        selectedPromotorForAssign.value = null
        showPromotorAssignmentDialog.value = true
    }
}
