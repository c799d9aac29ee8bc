/*
 * Renders the display name of the role given at construction as an 11 sp bold text label with no
 * other styling.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.UserRole

internal class MemberRoleLabel(
    private val role: UserRole
) {
    @Composable
    operator fun invoke() {
                Text(role.displayName, fontSize = 11.sp, fontWeight = FontWeight.Bold)

    }
}
