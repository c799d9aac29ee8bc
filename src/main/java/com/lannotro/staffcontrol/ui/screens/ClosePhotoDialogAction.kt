/*
 * Behaves the same as ClosePhotoAction: invoking it sets the shared photo string state to null.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePhotoDialogAction(
    private val selectedPhotoBase64: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedPhotoBase64.value = null
    }
}
