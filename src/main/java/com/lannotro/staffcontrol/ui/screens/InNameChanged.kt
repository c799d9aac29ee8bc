/*
 * Copies each string it receives into the inName state, with no validation.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InNameChanged(
    private val inName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inName.value = it
    }
}
