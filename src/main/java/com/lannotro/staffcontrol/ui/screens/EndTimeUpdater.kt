/*
 * A (String) -> Unit callback writing each received string straight into endTime's state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class EndTimeUpdater(private val endTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { endTime.value = value }
}
