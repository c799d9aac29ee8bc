/*
 * Stores each new deduct quantity text into its shared string state, unvalidated.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class DeductQtyInputChanged(
    private val deductQtyInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        deductQtyInput.value = it
    }
}
