/*
 * Each call stores the given string in targetKpi unchanged; empty strings are stored as-is.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class TargetKpiUpdater(private val targetKpi: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { targetKpi.value = value }
}
