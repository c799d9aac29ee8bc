/*
 * Closes the add-logbook dialog by setting its shared visibility state to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class InternLogbookDialogDismiss(
    val showAddDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddDialogState.value = false
    }
}
