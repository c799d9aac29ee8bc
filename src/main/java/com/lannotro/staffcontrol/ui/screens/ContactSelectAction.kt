/*
 * Click callback that marks one captured user as the selected contact by writing it into the
 * shared state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

internal class ContactSelectAction(
    private val user: User,
    private val selectedContact: MutableState<User?>
) : () -> Unit {

    override fun invoke() {
        selectedContact.value = user
    }
}
