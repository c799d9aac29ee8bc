/*
 * Text-change callback storing ID input raw; AddNewUserAction trims and uppercases it on submit.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewEmpIdAction(
    private val newEmpId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { newEmpId.value = it }
}
