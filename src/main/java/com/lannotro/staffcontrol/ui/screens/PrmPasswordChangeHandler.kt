/*
 * Copies each new text value, unchanged and untrimmed, into the shared password state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class PrmPasswordChangeHandler(
    private val prmPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        prmPassword.value = it
    }
}
