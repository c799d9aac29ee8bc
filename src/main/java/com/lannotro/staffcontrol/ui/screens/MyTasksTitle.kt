/*
 * Composable heading that shows the role name of the user it was built with.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class MyTasksTitle(
    private val currentUser: com.lannotro.staffcontrol.model.User
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the role appears in the text, not the user's name or other fields.
        Text(
            text = "Tugas Saya (${currentUser.role.name})",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
