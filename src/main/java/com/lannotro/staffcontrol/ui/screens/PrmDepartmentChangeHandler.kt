/*
 * Copies each new text value, unchanged and untrimmed, into the shared department state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class PrmDepartmentChangeHandler(
    private val prmDepartment: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        prmDepartment.value = it
    }
}
