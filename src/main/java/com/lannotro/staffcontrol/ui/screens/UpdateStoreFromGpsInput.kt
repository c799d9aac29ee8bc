/*
 * Copies the store with the dialog's parsed values, passes the copy to the update callback, then
 * hides the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store

private class UpdateStoreFromGpsInput(
    private val targetStore: Store,
    private val onUpdateStore: (Store) -> Unit,
    private val editLatInput: MutableState<String>,
    private val editLngInput: MutableState<String>,
    private val editRadiusInput: MutableState<String>,
    private val showEditGpsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Invalid or blank text parses to null, which clears that coordinate on the store.
        val latitude = editLatInput.value.toDoubleOrNull()
        val longitude = editLngInput.value.toDoubleOrNull()
        // A radius that isn't a whole number, such as "50.5" or blank, falls back to 100.
        val radius = editRadiusInput.value.toIntOrNull() ?: 100

        val updatedStore = targetStore.copy(
            latitude = latitude,
            longitude = longitude,
            radiusMeters = radius
        )

        onUpdateStore(updatedStore)
        showEditGpsDialog.value = false
    }
}
