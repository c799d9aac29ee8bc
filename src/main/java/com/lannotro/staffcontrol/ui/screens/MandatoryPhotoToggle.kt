package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the switch value, which is copied into mandatoryPhotoProof when the task is saved.
 */
internal class MandatoryPhotoToggle(
    private val mandatoryPhotoState: MutableState<Boolean>,
) : (Boolean) -> Unit by { isChecked -> mandatoryPhotoState.value = isChecked }
