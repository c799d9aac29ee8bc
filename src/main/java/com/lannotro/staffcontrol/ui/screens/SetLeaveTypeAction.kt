/*
 * Click handler bound to one leave-type option; invoking it makes that option the selected leave
 * type.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetLeaveTypeAction(
    private val typeOpt: String,
    private val leaveType: MutableState<String>,
) : () -> Unit {
    override fun invoke() { leaveType.value = typeOpt }
}
