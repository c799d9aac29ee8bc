/*
 * Keeps the description text as typed; a blank one later gets the default description.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TaskListScreenNewDescChanged(
    private val newDescState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newDescState.value = it
    }
}
