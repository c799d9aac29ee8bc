/*
 * Fills a dropdown menu with one item per assignable user, labelled with name, role and current
 * store; clicking an item records that user in the shared selection state and collapses the menu.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

private class AssignableStaffMenuContent(
    private val assignableUsers: List<User>,
    private val selectedUserForAssign: MutableState<User?>,
    private val expanded: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        assignableUsers.forEach { user ->
            DropdownMenuItem(
                text = {
                    Text(
                        text = "${user.name} - ${user.role} " +
                            "(Toko saat ini: ${user.storeName ?: "Belum ada"})"
                    )
                },
                onClick = {
                    selectedUserForAssign.value = user
                    expanded.value = false
                }
            )
        }
    }
}
