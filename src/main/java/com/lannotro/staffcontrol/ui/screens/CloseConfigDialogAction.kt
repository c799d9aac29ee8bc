/*
 * Callback object that hides the config dialog by setting its visibility state to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseConfigDialogAction(
    private val showConfigDialogState: MutableState<Boolean>,
) : () -> Unit by { showConfigDialogState.value = false }
