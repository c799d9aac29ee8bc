package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableDoubleState

// Shifts the simulated position 0.005 degrees away from the store on both axes.
internal class OffsetLocationAction(
    private val storeLat: Double,
    private val storeLng: Double,
    private val currentLat: MutableDoubleState,
    private val currentLng: MutableDoubleState
) : () -> Unit {
    override fun invoke() {
        // 0.005 degrees of latitude is about 556 m; a degree of longitude shrinks away from the
        // equator.
        currentLat.doubleValue = storeLat + 0.005
        currentLng.doubleValue = storeLng + 0.005
    }
}
