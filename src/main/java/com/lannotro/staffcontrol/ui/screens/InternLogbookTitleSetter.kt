/*
 * Copies each new text value into the shared activity-title state, serving as a field's change
 * handler.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class InternLogbookTitleSetter(
    val activityTitleState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        activityTitleState.value = it
    }
}
