/*
 * Builds a Store from the add-store dialog's text inputs, hands it to onAddStore, then resets the
 * inputs and closes the dialog; nothing happens while the name is blank.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User

private class AddStoreAction(
    private val currentUser: User,
    private val onAddStore: (Store) -> Unit,
    private val storeNameInput: MutableState<String>,
    private val storeLatInput: MutableState<String>,
    private val storeLngInput: MutableState<String>,
    private val storeRadiusInput: MutableState<String>,
    private val storeAddressInput: MutableState<String>,
    private val showAddStoreDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (storeNameInput.value.isNotBlank()) {
            // Coordinates that fail to parse become null rather than raising an error.
            val lat = storeLatInput.value.toDoubleOrNull()
            val lng = storeLngInput.value.toDoubleOrNull()
            // An empty or non-integer radius falls back to 100, the same value the field is reset
            // to below.
            val radius = storeRadiusInput.value.toIntOrNull() ?: 100
            val newStore = Store(
                id = "STR-${System.currentTimeMillis() % 100000}",
                name = storeNameInput.value.trim(),
                address = storeAddressInput.value.trim(),
                latitude = lat,
                longitude = lng,
                radiusMeters = radius
            )
            onAddStore(newStore)
            storeNameInput.value = ""
            storeAddressInput.value = ""
            storeLatInput.value = ""
            storeLngInput.value = ""
            storeRadiusInput.value = "100"
            showAddStoreDialog.value = false
        }
    }
}
