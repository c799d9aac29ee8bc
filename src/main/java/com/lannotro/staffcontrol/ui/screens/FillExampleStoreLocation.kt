/*
 * Opens the same GPS edit dialog as the regular edit action. Instead of the store's saved values,
 * it fills the inputs with fixed sample coordinates and a radius of 100.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store

private class FillExampleStoreLocation(private val store: Store, private val editingStore: MutableState<Store?>, private val editLatInput: MutableState<String>, private val editLngInput: MutableState<String>, private val editRadiusInput: MutableState<String>, private val showEditGpsDialog: MutableState<Boolean>): ()->Unit {
    override operator fun invoke() {
        // Prefill fixed default coordinates and radius as a starting point
        editingStore.value = store
        editLatInput.value = "-6.8898"
        editLngInput.value = "109.6753"
        editRadiusInput.value = "100"
        // The store itself is not changed here. Values only replace the store's location once the
        // dialog's inputs are used.
        showEditGpsDialog.value = true
    }
}
