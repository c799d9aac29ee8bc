/*
 * Callable that hides the update dialog by clearing its shared visibility state.
 */
package com.lannotro.staffcontrol

import androidx.compose.runtime.MutableState

internal class DismissUpdateDialog(
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
