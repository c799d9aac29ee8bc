/*
 * Stores each edit of the longitude field as raw text; it is parsed only on save.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class SetLngInputAction(
    private val editLngInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editLngInput.value = value
    }
}
