/*
 * Stores every string it is invoked with into durationEst, discarding the previous value
 * unchecked.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DurationEstUpdater(private val durationEst: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { durationEst.value = value }
}
