/*
 * Writes each new shift string into the shared state exactly as received.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberShiftChangeAction(
    private val memberShift: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberShift.value = it

    }
}
