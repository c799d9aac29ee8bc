/*
 * Text-change callback storing password input exactly as typed; AddNewUserAction requires it
 * non-blank but never trims it.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewEmpPasswordAction(
    private val newEmpPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { newEmpPassword.value = it }
}
