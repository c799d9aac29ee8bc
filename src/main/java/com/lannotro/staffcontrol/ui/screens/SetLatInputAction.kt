/*
 * Stores each edit of the latitude field as raw text; it is parsed only on save.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class SetLatInputAction(
    private val editLatInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editLatInput.value = value
    }
}
