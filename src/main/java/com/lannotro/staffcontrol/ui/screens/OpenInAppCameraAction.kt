/*
 * Callback that sets the in-app camera view flag to true, which shows the camera.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenInAppCameraAction(private val showInAppCameraView: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowInAppCameraView(showInAppCameraView, true)
    }
}
