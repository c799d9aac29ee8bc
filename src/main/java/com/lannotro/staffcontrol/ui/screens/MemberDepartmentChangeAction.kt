/*
 * Stores each new department string in the shared state, replacing the previous value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberDepartmentChangeAction(
    private val memberDepartment: MutableState<String>
) {
    operator fun invoke(it: String) {
                memberDepartment.value = it

    }
}
