/*
 * Stores typed text into the email edit field's Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetEditEmailInput(editEmailInput: MutableState<String>, value: String) {
    editEmailInput.value = value
}
