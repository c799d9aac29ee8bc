/*
 * Selection callback for one UserRole: it sets that role as the target and resets the assigned
 * staff name to a default for the role.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class TargetRoleSelectAction(
    private val role: UserRole,
    private val usersList: List<User>,
    private val targetRoleState: MutableState<UserRole>,
    private val assignedStaffState: MutableState<String>,
) : () -> Unit by {
        targetRoleState.value = role
        /**
         * Takes the first user in list order with this role; if none matches, the generic "Staf
         * Toko" name is used.
         */
        val firstUser = usersList.find { it.role == role }
        val defaultUname = firstUser?.name ?: "Staf Toko"
        assignedStaffState.value = defaultUname
    }
