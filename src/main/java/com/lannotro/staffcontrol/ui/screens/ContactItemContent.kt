/*
 * Draws one contact card in a lazy list and binds its chat, call and dial buttons to small action
 * objects that capture that row's contact.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

internal class ContactItemContent(
    private val items: List<User>,
    private val selectedContact: MutableState<User?>,
    private val onStartCall: (User) -> Unit,
    private val context: Context
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must fall within items, or this throws, so the list's item count has to come
        // from the same items list.
        val contact = items[index]
        ContactItemCard(
            user = contact,
            onChatClick = ContactSelectAction(contact, selectedContact),
            onCallClick = StartCallAction(onStartCall, contact),
            onDialClick = DialContactAction(contact, context)
        )
    }
}
