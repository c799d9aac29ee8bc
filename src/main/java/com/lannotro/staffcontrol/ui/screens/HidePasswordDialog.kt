/*
 * Closes the password dialog by clearing its Compose visibility flag.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun HidePasswordDialog(showPasswordDialog: MutableState<Boolean>) {
    showPasswordDialog.value = false
}
