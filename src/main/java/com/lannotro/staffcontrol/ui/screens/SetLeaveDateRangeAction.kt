/*
 * Text-change callback that writes each new value into the leave form's shared date-range state
 * unchanged.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetLeaveDateRangeAction(
    private val leaveDateRange: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { leaveDateRange.value = it }
}
