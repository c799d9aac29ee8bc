/*
 * Text-change callback that stores each new search string in the shared query state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChangeListener(private val searchQuery: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
