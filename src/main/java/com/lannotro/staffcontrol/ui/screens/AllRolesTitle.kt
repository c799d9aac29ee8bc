/*
 * Composable heading object that shows how many tasks it was built with, for example "Semua Role
 * (3)" for three tasks.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class AllRolesTitle(
    private val tasks: List<com.lannotro.staffcontrol.model.StaffTask>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // An empty list shows a count of zero.
        Text(
            text = "Semua Role (${tasks.size})",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
