/*
 * A (String) -> Unit callback that sets startTime's state value to each string received.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class StartTimeUpdater(private val startTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { startTime.value = value }
}
