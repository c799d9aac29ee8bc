/*
 * Opens the staff dropdown by setting its shared expanded flag to true.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class OpenStaffMenuAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        expanded.value = true
    }
}
