package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the raw end-time text as typed; trimming and the 17:00 default apply when saving.
 */
private class SetNewMasterShiftEndCallback(
    private val newMasterShiftEnd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        newMasterShiftEnd.value = p1
    }
}
