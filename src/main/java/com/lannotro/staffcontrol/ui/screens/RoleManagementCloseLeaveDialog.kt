/*
 * Closes the leave dialog by setting showLeaveDialog to false, and works as a () -> Unit callback.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class RoleManagementCloseLeaveDialog(
    private val showLeaveDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLeaveDialog.value = false
    }
}
