/*
 * Puts the simulated position back on the store coordinates by writing both shared state holders,
 * which are the same ones OffsetLocationAction moves away from the store.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableDoubleState

// Places the simulated position exactly on the store coordinates.
internal class ResetLocationAction(
    private val storeLat: Double,
    private val storeLng: Double,
    private val currentLat: MutableDoubleState,
    private val currentLng: MutableDoubleState
) : () -> Unit {
    override fun invoke() {
        currentLat.doubleValue = storeLat
        currentLng.doubleValue = storeLng
    }
}
