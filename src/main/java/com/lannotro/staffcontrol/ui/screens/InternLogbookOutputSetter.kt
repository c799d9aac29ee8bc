/*
 * Copies each new text value into the shared learning-output state, serving as a field's change
 * handler.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class InternLogbookOutputSetter(
    val learningOutputState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        learningOutputState.value = it
    }
}
