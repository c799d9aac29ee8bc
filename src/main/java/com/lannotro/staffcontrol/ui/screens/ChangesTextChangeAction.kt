/*
 * Stores each edit of the changes text, which AddChangelogAction later splits into lines.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangesTextChangeAction(
    private val inputChangesText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputChangesText.value = text
    }
}
