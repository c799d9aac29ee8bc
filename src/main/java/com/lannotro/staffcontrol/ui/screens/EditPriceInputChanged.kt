/*
 * Stores each new edit-price text into its shared string state, without any parsing.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class EditPriceInputChanged(
    private val editPriceInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editPriceInput.value = it
    }
}
