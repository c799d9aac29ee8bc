/*
 * Resets the shared search query state to an empty string when invoked as a click callback.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(private val searchQuery: MutableState<String>) : () -> Unit {

    override fun invoke() {
        searchQuery.value = ""
    }
}
