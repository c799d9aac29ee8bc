/*
 * Closes the profile dialog by setting its shared visibility flag false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun HideProfileDialog(showProfileDialog: MutableState<Boolean>) {
    showProfileDialog.value = false
}
