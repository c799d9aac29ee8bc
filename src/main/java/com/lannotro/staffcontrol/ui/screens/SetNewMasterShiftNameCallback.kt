package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the raw shift-name text as typed; a blank name is replaced only when saving.
 */
private class SetNewMasterShiftNameCallback(
    private val newMasterShiftName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        newMasterShiftName.value = p1
    }
}
