package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

// Handles the result of a profile update: stops the progress state, shows the message and closes the dialog on success.
internal fun ProfileUpdateResultCallback(
    isProfileUpdating: MutableState<Boolean>,
    profileChangeMessage: MutableState<String>,
    showProfileDialog: MutableState<Boolean>
): (Boolean, String) -> Unit {
    return { success, message ->
        isProfileUpdating.value = false
        profileChangeMessage.value = message
        // On failure the dialog stays open, so the entered values remain and the error message is
        // shown alongside them.
        if (success) {
            showProfileDialog.value = false
        }
    }
}
