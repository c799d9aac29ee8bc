/*
 * Click callback that sets the shared state so the group chat is shown.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class GroupChatSelectAction(private val isGroupChatSelected: MutableState<Boolean>) :
    () -> Unit {

    override fun invoke() {
        isGroupChatSelected.value = true
    }
}
