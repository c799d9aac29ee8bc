/*
 * Returns a callback that writes every received string into custName.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setCustNameAction(
    custName: MutableState<String>
): (String) -> Unit = { value ->
    custName.value = value
}
