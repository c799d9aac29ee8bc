/*
 * Renders a task's priority as a small extra-bold label, using the priority's name as the text and
 * a color chosen by the caller.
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
internal fun ConfiguredJobdeskPriorityText(
    task: StaffTask,
    priorityColor: Color
) {
    // Font size, weight and padding match ConfiguredJobdeskRoleText, so the two labels look alike
    // and differ only in text and color.
    Text(
        text = task.priority.name,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold,
        color = priorityColor,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
