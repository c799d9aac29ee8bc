/*
 * Text-change callback storing name input raw; AddNewUserAction trims it and requires it
 * non-blank.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewEmpNameAction(
    private val newEmpName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { newEmpName.value = it }
}
