/*
 * A (String) -> Unit callback; each call replaces deadlineStr's value, so Compose readers
 * recompose.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DeadlineStrUpdater(private val deadlineStr: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { deadlineStr.value = value }
}
