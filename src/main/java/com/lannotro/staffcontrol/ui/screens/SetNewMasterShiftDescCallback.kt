package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Writes each typed description into shared state unchanged; trimming happens only when the shift
 * is saved.
 */
private class SetNewMasterShiftDescCallback(
    private val newMasterShiftDesc: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        newMasterShiftDesc.value = p1
    }
}
