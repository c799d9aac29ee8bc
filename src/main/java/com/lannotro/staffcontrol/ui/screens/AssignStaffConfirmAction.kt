/*
 * Confirms assigning the selected user to a store, passing user id, store id and store name to the
 * callback, then closing the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User

private class AssignStaffConfirmAction(
    private val onAssignStaffToStore: (String, String, String) -> Unit,
    private val store: Store,
    private val selectedUserForAssign: MutableState<User?>,
    private val showAssignDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no user selected it returns early, so no callback runs and the dialog stays open.
        val targetUser = selectedUserForAssign.value ?: return
        onAssignStaffToStore(
            /* userId = */ targetUser.id,
            /* storeId = */ store.id,
            /* storeName = */ store.name
        )
        showAssignDialog.value = false
    }
}
