/*
 * Writes a picked coordinate pair into the latitude and longitude text inputs with six decimals.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import java.util.Locale

private class GpsPickedCoordinatesFormatter(
    private val editLatInput: MutableState<String>,
    private val editLngInput: MutableState<String>
) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        // Locale.US keeps a dot as the decimal separator, so 3.1 becomes "3.100000".
        editLatInput.value = String.format(Locale.US, "%.6f", lat)
        editLngInput.value = String.format(Locale.US, "%.6f", lng)
    }
}
