/*
 * Stores typed text into the confirm-password field's shared Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetConfirmPasswordInput(confirmPasswordInput: MutableState<String>, value: String) {
    confirmPasswordInput.value = value
}
