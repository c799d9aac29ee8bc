/*
 * Stores each edit of the download URL field, which AddChangelogAction trims when building the
 * item.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DownloadUrlChangeAction(
    private val inputDownloadUrl: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputDownloadUrl.value = text
    }
}
