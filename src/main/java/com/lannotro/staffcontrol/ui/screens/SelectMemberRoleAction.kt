/*
 * Applies a chosen role to the member form. It sets the role and resets the department to that
 * role's default. For a new member only, it also regenerates the ID from the existing users list.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class SelectMemberRoleAction(
    private val role: UserRole,
    private val memberRole: MutableState<UserRole>,
    private val memberDepartment: MutableState<String>,
    private val editingOriginalId: MutableState<String?>,
    private val usersList: List<User>,
    private val memberId: MutableState<String>
) {
    operator fun invoke() {
                memberRole.value = role
        // Any department entered earlier is overwritten each time a role is picked, even if the
        // same role is picked again.
        memberDepartment.value = defaultDepartmentForRole(role)
        // Only new members get a generated ID; an edited member keeps its own
        if (editingOriginalId.value == null) memberId.value = generateDefaultIdForRole(usersList, role)

    }
}
