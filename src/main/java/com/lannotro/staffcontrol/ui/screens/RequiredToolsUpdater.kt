/*
 * Writes each string passed to it into requiredTools, overwriting whatever value was held before.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class RequiredToolsUpdater(private val requiredTools: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { requiredTools.value = value }
}
