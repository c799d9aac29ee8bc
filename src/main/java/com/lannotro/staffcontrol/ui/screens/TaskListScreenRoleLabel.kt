/*
 * Shows a role as small bold text, using the enum constant's name exactly as declared, without
 * translation or case change.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.UserRole

@Composable
public fun TaskListScreenRoleLabel(role: UserRole) {
    Text(
        text = role.name,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
