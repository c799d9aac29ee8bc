/*
 * Copies each new text value, unchanged and untrimmed, into the shared email state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class PrmEmailChangeHandler(
    private val prmEmail: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        prmEmail.value = it
    }
}
