/*
 * Invoking this resets the shared user state to null, so Compose readers of it recompose with no
 * user.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User

internal class ClearUserTargetAction(
    private val userToDeleteTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        userToDeleteTarget.value = null
    }
}
