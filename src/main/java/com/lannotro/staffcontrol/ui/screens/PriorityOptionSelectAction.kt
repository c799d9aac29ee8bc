/*
 * Selection callback bound to one TaskPriority; invoking it writes that priority into the shared
 * priority state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.TaskPriority

internal class PriorityOptionSelectAction(
    private val prio: TaskPriority,
    private val priorityState: MutableState<TaskPriority>,
) : () -> Unit by { priorityState.value = prio }
