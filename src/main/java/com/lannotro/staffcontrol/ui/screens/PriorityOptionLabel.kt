/*
 * Renders a TaskPriority option as its raw enum name in small 11sp text.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.TaskPriority

@Composable
internal fun PriorityOptionLabel(prio: TaskPriority) {
    Text(prio.name, fontSize = 11.sp)
}
