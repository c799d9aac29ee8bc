/*
 * Stores typed text into the name edit field's Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetEditNameInput(editNameInput: MutableState<String>, value: String) {
    editNameInput.value = value
}
