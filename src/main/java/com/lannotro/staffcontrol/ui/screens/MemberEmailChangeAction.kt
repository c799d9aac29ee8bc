/*
 * Writes each new email string into the shared state, replacing whatever it held.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberEmailChangeAction(
    private val memberEmail: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberEmail.value = it

    }
}
