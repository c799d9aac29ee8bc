package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Implements (Boolean) -> Unit so it can be passed as a callback.
 */
private class InputMandatoryChangeHandler(
    private val inputIsMandatory: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Writes through to the screen's delegated "input is mandatory" state
        inputIsMandatory.value = value
    }
}
