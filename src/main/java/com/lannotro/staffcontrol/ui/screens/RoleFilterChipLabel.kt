/*
 * Renders one role chip's label as the role name followed by how many users in the list have that
 * exact role.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

@Composable
fun RoleFilterChipLabel(
    role: UserRole,
    usersList: List<User>
) {
    // The count rescans the whole list on each composition, and a role no user has shows (0).
    Text(
      text = "${role.name} (${usersList.count { it.role === role }})",
      fontSize = 11.sp,
    )
}
