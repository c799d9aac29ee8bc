package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the raw start-time text as typed; trimming and the 08:00 default apply when saving.
 */
private class SetNewMasterShiftStartCallback(
    private val newMasterShiftStart: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        newMasterShiftStart.value = p1
    }
}
