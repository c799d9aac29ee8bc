/*
 * Click callback that starts a call to one captured user through the supplied handler.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.User

internal class StartCallAction(private val onStartCall: (User) -> Unit, private val user: User) :
    () -> Unit {

    override fun invoke() {
        onStartCall(user)
    }
}
