/*
 * Callback object that, when invoked, sets the shared section tab index to 0.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableIntState

class SelectJobdeskTab(private val selectedSectionTab: MutableIntState) : () -> Unit {
    override fun invoke() {
        selectedSectionTab.intValue = 0
    }
}
