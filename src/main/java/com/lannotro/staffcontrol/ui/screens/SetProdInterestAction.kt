/*
 * Returns a callback that stores each received string in prodInterest, replacing its value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setProdInterestAction(
    prodInterest: MutableState<String>
): (String) -> Unit = { value ->
    prodInterest.value = value
}
