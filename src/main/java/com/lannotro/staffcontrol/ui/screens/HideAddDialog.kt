/*
 * A no-argument callback object that closes the add dialog by writing false into the shared
 * dialog-visibility state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAddDialog(
    private val showAddDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                showAddDialogState.value = false
    }
}
