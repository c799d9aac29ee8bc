/*
 * Stores each raw edit of the version code text, and parsing happens only in AddChangelogAction.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class VersionCodeChangeAction(
    private val inputVersionCode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputVersionCode.value = text
    }
}
