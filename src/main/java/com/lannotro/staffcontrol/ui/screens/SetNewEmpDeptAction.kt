/*
 * Text-change callback storing department input as typed; SelectRoleAction may later overwrite
 * this value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewEmpDeptAction(
    private val newEmpDept: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { newEmpDept.value = it }
}
