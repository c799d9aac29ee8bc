/*
 * Stores each edit of the radius field as raw text; it is parsed only on save.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class SetRadiusInputAction(
    private val editRadiusInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editRadiusInput.value = value
    }
}
