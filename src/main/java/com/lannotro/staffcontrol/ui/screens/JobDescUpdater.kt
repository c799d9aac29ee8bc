/*
 * Each invocation assigns the given string to jobDesc's value, with no validation or trimming.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class JobDescUpdater(private val jobDesc: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { jobDesc.value = value }
}
