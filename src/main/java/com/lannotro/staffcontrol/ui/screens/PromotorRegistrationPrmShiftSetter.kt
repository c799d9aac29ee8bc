package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Assigning value makes Compose readers of this state recompose.
 */
private fun (MutableState<String>).setPrmShift(value: String) {
    this.value = value
}

// Writes each received string into the prmShift state.
private class PromotorRegistrationPrmShiftSetter(private val prmShiftDelegate: MutableState<String>) : (String) -> Unit {
    /**
     * Replaces the previous value outright; empty strings are stored unchanged.
     */
    override fun invoke(it: String) = prmShiftDelegate.setPrmShift(it)
}
