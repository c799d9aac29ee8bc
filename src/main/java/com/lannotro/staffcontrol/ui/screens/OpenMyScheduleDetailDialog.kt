/*
 * A plain callback that only sets the shared dialog flag to true; nothing here sets it back to
 * false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMyScheduleDetailDialog(
    private val showMyScheduleDetailDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMyScheduleDetailDialog.value = true
    }
}
