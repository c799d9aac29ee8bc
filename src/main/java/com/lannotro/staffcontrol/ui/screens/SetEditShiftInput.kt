/*
 * Stores typed text into the shift edit field's Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetEditShiftInput(editShiftInput: MutableState<String>, value: String) {
    editShiftInput.value = value
}
