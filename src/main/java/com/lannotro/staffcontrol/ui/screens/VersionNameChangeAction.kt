/*
 * Stores each edit of the version name field, and a blank value later becomes "1.0".
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class VersionNameChangeAction(
    private val inputVersionName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputVersionName.value = text
    }
}
