/*
 * Writes each new password string into the shared state as received, overwriting the old one.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberPasswordChangeAction(
    private val memberPassword: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberPassword.value = it

    }
}
