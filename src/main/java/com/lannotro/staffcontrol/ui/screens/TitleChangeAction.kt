/*
 * Stores each edit of the title field, which AddChangelogAction trims and requires to be
 * non-blank.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TitleChangeAction(
    private val inputTitle: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputTitle.value = text
    }
}
