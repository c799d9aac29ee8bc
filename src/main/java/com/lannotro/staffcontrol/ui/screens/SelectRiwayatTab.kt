/*
 * Callback object that, when invoked, sets the shared section tab index to 1.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableIntState

class SelectRiwayatTab(private val selectedSectionTab: MutableIntState) : () -> Unit {
    override fun invoke() {
        selectedSectionTab.intValue = 1
    }
}
