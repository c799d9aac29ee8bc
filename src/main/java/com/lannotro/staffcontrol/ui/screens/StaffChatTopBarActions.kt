/*
 * Supplies the chat top bar's call and close buttons, which appear only while a single contact's
 * chat is open. The buttons read and write the same selectedContact state that the contact list
 * sets. A call goes to whichever contact is selected at the moment of the click, and closing
 * clears that selection so both buttons disappear.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lannotro.staffcontrol.model.User

internal class StaffChatTopBarActions(
    private val onStartCall: (User) -> Unit,
    private val selectedContact: MutableState<User?>,
    private val isGroupChatSelected: MutableState<Boolean>,
    private val context: Context
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Nothing is drawn when no contact is selected or when the group chat is active.
        if (selectedContact.value != null && !isGroupChatSelected.value) {
            // remember keyed on onStartCall keeps the same callback across recompositions until
            // onStartCall changes. This works because the action reads the selected contact at
            // click time rather than capturing it.
            IconButton(
                onClick = remember(onStartCall) { StartSelectedCallAction(onStartCall, selectedContact) },
                content = callIconContent()
            )
            IconButton(
                onClick = ClearSelectedContactAction(context, selectedContact),
                content = clearIconContent()
            )
        }
    }
}

internal class StartSelectedCallAction(
    private val onStartCall: (User) -> Unit,
    private val selectedContact: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // let skips the call if the selection has been cleared before the click runs.
        selectedContact.value?.let(onStartCall)
    }
}

internal class ClearSelectedContactAction(
    private val context: Context,
    private val selectedContact: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // After the selection is cleared, the next recomposition of the top bar draws neither
        // button.
        selectedContact.value = null
    }
}

internal fun callIconContent(): @Composable () -> Unit = {
    Icon(Icons.Default.Call, contentDescription = "Mulai Voice Call VoIP", tint = com.lannotro.staffcontrol.ui.theme.TextWhite)
}

internal fun clearIconContent(): @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Tutup Chat", tint = com.lannotro.staffcontrol.ui.theme.TextWhite)
}
