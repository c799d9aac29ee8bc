/*
 * Builds the click handler for the password form, which checks the new and confirm fields held in
 * Compose state and reports errors through the shared message state. Otherwise it starts the
 * change and gives onChangePassword a PasswordChangeResultHandler over the same states.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

// Validates the inputs before handing the new password to onChangePassword.
internal fun ChangePasswordClick(
    onChangePassword: (String, (Boolean, String) -> Unit) -> Unit,
    newPasswordInput: MutableState<String>,
    passwordChangeMessage: MutableState<String>,
    confirmPasswordInput: MutableState<String>,
    isPasswordChanging: MutableState<Boolean>,
): () -> Unit =
    {
        when {
            newPasswordInput.value.isBlank() -> passwordChangeMessage.value = "Kata sandi tidak boleh kosong"
            newPasswordInput.value != confirmPasswordInput.value -> passwordChangeMessage.value = "Konfirmasi sandi tidak cocok"
            else -> {
                // The flag is set before onChangePassword runs, so a callback that fires
                // synchronously still leaves it cleared rather than stuck true.
                isPasswordChanging.value = true
                passwordChangeMessage.value = "Mengupdate ke Database Laptop..."
                onChangePassword(
                    newPasswordInput.value,
                    PasswordChangeResultHandler(
                        isPasswordChanging,
                        passwordChangeMessage,
                        newPasswordInput,
                        confirmPasswordInput,
                    ),
                )
            }
        }
    }
