/*
 * Copies each received string into the inPrice state exactly as is, unparsed.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InPriceChanged(
    private val inPrice: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inPrice.value = it
    }
}
