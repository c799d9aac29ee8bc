package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Writes each switch value straight to the state, with no other effect.
 */
internal class GpsAutoCheckToggle(
    private val gpsAutoCheckEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        this.gpsAutoCheckEnabled.value = value
    }
}
