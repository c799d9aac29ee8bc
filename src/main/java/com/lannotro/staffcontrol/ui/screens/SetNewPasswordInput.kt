/*
 * Stores typed text into the new-password field's shared Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetNewPasswordInput(newPasswordInput: MutableState<String>, value: String) {
    newPasswordInput.value = value
}
