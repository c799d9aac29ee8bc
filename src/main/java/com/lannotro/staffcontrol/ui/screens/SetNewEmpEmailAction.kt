/*
 * Text-change callback storing email input raw; trimming happens only when AddNewUserAction builds
 * the User.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewEmpEmailAction(
    private val newEmpEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { newEmpEmail.value = it }
}
