/*
 * Writes each new name string into the shared state exactly as received.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberNameChangeAction(
    private val memberName: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberName.value = it

    }
}
