/*
 * A (String) -> Unit callback replacing workArea's state with each string, prompting Compose
 * recomposition.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class WorkAreaUpdater(private val workArea: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { workArea.value = value }
}
