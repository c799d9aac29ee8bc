package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Passes each switch value straight to the setter, with no other effect.
 */
internal class GpsAutoCheckToggle(
    private val gpsAutoCheckEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        setGpsAutoCheckEnabled(this.gpsAutoCheckEnabled, value)
    }
}
