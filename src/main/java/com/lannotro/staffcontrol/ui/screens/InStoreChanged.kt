/*
 * Replaces the inStore state's value with each new string passed to invoke.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InStoreChanged(
    private val inStore: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inStore.value = it
    }
}
