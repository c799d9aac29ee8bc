/*
 * Stores each new string passed in as the inCat state's value, unvalidated.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InCatChanged(
    private val inCat: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inCat.value = it
    }
}
