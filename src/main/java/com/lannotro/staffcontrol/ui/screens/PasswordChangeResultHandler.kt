/*
 * Creates the callback that finishes a password change. It clears the in-progress flag and shows
 * the returned message on every outcome, so a failure keeps the typed passwords for a retry.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

// Callback for the password change result; clears the inputs on success.
internal fun PasswordChangeResultHandler(
    isPasswordChanging: MutableState<Boolean>,
    passwordChangeMessage: MutableState<String>,
    newPasswordInput: MutableState<String>,
    confirmPasswordInput: MutableState<String>,
): (Boolean, String) -> Unit =
    { success: Boolean, msg: String ->
        isPasswordChanging.value = false
        passwordChangeMessage.value = msg
        if (success) {
            newPasswordInput.value = ""
            confirmPasswordInput.value = ""
        }
    }
