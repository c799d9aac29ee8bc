/*
 * Callable that raises the shared year state by one on every invocation.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class IncrementYear(
    private val selectedYear: MutableState<Int>
) : () -> Unit {
    override operator fun invoke() {
        selectedYear.value = selectedYear.value + 1
    }
}
