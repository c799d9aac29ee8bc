/*
 * Renders a small extra-bold label naming a task's target role and its assignee, tinted with a
 * color supplied by the caller.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.StaffTask

@Composable
internal fun ConfiguredJobdeskRoleText(
    task: StaffTask,
    roleColor: Color
) {
    // The role name and assignedTo are joined by a bullet, so role X assigned to Y reads "X • Y".
    // An empty assignedTo still leaves the bullet, giving "X • ".
    Text(
        text = "${task.targetRole.name} • ${task.assignedTo}",
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold,
        color = roleColor,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
