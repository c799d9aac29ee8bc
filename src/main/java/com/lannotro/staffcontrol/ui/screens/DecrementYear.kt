/*
 * Callable that lowers the shared year state by one on every invocation.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DecrementYear(
    private val selectedYear: MutableState<Int>
) : () -> Unit {
    override operator fun invoke() {
        selectedYear.value = selectedYear.value - 1
    }
}
