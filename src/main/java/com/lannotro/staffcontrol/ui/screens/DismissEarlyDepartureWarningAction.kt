/*
 * Closes the early-departure warning without opening the camera step, unlike the confirm action,
 * which also shows verification.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissEarlyDepartureWarningAction(private val showEarlyDepartureWarningDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowEarlyDepartureWarningDialog(showEarlyDepartureWarningDialog, false)
    }
}
