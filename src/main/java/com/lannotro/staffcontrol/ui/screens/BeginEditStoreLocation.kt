/*
 * Gets the GPS edit dialog ready: invoking it records which store is being edited, then copies
 * that store's latitude, longitude and radius into the text inputs as strings.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store

private class BeginEditStoreLocation(private val store: Store, private val editingStore: MutableState<Store?>, private val editLatInput: MutableState<String>, private val editLngInput: MutableState<String>, private val editRadiusInput: MutableState<String>, private val showEditGpsDialog: MutableState<Boolean>): ()->Unit {
    override operator fun invoke() {
        editingStore.value = store
        editLatInput.value = store.latitude.toString()
        editLngInput.value = store.longitude.toString()
        editRadiusInput.value = store.radiusMeters.toString()
        // The dialog flag is set last, so the inputs already hold this store's values when the
        // dialog shows.
        showEditGpsDialog.value = true
    }
}
