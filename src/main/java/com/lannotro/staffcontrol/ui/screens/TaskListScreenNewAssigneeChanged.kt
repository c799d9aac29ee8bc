/*
 * Text-field handler that stores each typed value as the assignee, untrimmed until the task is
 * added.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TaskListScreenNewAssigneeChanged(
    private val newAssigneeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newAssigneeState.value = it
    }
}
