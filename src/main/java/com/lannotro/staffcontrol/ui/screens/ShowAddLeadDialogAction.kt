/*
 * Function object whose invoke sets the shared showAddLeadDialog flag to true, for use as onClick.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAddLeadDialogAction(
    private val showAddLeadDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddLeadDialog.value = true
    }
}
