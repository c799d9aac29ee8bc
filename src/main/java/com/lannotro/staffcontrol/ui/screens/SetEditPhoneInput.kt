/*
 * Stores typed text into the phone edit field's Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetEditPhoneInput(editPhoneInput: MutableState<String>, value: String) {
    editPhoneInput.value = value
}
