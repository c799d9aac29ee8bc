/*
 * Sets the inQty state to each received string without checking it's numeric.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InQtyChanged(
    private val inQty: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inQty.value = it
    }
}
