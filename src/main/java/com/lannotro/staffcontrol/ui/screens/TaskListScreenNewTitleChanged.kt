/*
 * Writes each title edit to the state whose non-blank value allows a task to be added.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TaskListScreenNewTitleChanged(
    private val newTitleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newTitleState.value = it
    }
}
