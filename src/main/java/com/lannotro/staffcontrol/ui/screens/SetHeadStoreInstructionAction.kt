/*
 * Returns a callback that stores each received string in headStoreInstruction, replacing its
 * value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setHeadStoreInstructionAction(
    headStoreInstruction: MutableState<String>
): (String) -> Unit = { value ->
    headStoreInstruction.value = value
}
