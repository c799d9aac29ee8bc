/*
 * Builds the save handler for the profile edit dialog: it checks the form, sets the progress state
 * and passes the five field values to onUpdateProfile with a callback that later resets those same
 * states.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun ProfileSaveAction(
    onUpdateProfile: (String, String, String, String, String, (Boolean, String) -> Unit) -> Unit,
    editNameInput: MutableState<String>,
    editEmailInput: MutableState<String>,
    profileChangeMessage: MutableState<String>,
    isProfileUpdating: MutableState<Boolean>,
    editDeptInput: MutableState<String>,
    editShiftInput: MutableState<String>,
    editPhoneInput: MutableState<String>,
    showProfileDialog: MutableState<Boolean>
): () -> Unit {
    return {
        // Only name and email are required, and a whitespace-only value counts as empty;
        // department, shift and phone are sent even when blank.
        if (editNameInput.value.isNotBlank() && editEmailInput.value.isNotBlank()) {
            isProfileUpdating.value = true
            profileChangeMessage.value = "Menyimpan ke Server Laptop..."
            onUpdateProfile(
                editNameInput.value, editEmailInput.value,
                editDeptInput.value, editShiftInput.value, editPhoneInput.value,
                ProfileUpdateResultCallback(isProfileUpdating, profileChangeMessage, showProfileDialog)
            )
        } else {
            profileChangeMessage.value = "Nama dan email tidak boleh kosong"
        }
    }
}
