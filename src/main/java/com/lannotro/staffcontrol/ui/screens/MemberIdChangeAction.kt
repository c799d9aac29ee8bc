/*
 * Writes each new member ID string into the shared state unchanged, with no checks.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberIdChangeAction(
    private val memberId: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberId.value = it

    }
}
