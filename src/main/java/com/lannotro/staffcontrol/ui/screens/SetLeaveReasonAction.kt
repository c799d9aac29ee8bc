/*
 * Text-change callback that copies each edit of the leave reason into its shared state, without
 * checks.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetLeaveReasonAction(
    private val leaveReason: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { leaveReason.value = it }
}
