/*
 * Closes the add-task dialog by clearing its visibility flag, leaving the form contents untouched.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TaskListScreenDismissAddDialog(
    private val showAddDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddDialogState.value = false
    }
}
