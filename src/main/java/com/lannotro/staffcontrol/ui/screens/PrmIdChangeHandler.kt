/*
 * Copies each new text value, unchanged and untrimmed, into the shared ID state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class PrmIdChangeHandler(
    private val prmId: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        prmId.value = it
    }
}
