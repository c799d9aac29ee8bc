/*
 * Invoking this sets the shared photo string state to null, and Compose readers of it recompose.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePhotoAction(
    private val selectedPhotoBase64: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedPhotoBase64.value = null
    }
}
