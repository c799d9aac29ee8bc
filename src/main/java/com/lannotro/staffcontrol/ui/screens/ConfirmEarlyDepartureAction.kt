/*
 * Continues past the early-departure warning by closing it and opening camera verification, so the
 * user moves on to the photo step.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmEarlyDepartureAction(
    private val showEarlyDepartureWarningDialog: MutableState<Boolean>,
    private val showCameraVerificationDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            setShowEarlyDepartureWarningDialog(showEarlyDepartureWarningDialog, false)
            setShowCameraVerificationDialog(showCameraVerificationDialog, true)
        }
}
