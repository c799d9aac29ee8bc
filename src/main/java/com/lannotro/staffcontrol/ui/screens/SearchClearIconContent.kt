package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SearchClearIconContent(private val searchQuery: MutableState<String>) :
    @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // A query of only whitespace counts as empty, so no button.
        if (!searchQuery.value.isBlank()) {
            // Remembered once; it holds the state object, not the current text.
            IconButton(
                onClick = remember { ClearSearchAction(searchQuery) },
                content = searchClearIconContent()
            )
        }
    }
}
