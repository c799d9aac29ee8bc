/*
 * Stores the deadline text as typed; there is no date parsing or validation, only trimming when
 * adding.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TaskListScreenNewDeadlineChanged(
    private val newDeadlineState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newDeadlineState.value = it
    }
}
