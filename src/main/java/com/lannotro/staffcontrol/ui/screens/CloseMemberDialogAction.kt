/*
 * Hides the member dialog by setting its shared visibility state to false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMemberDialogAction(
    private val showMemberDialog: MutableState<Boolean>
) {
    operator fun invoke() {
                showMemberDialog.value = false

    }
}
