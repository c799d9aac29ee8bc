/*
 * A (String) -> Unit callback; each string replaces jobTitle's state, triggering recomposition of
 * readers.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class JobTitleUpdater(private val jobTitle: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { jobTitle.value = value }
}
