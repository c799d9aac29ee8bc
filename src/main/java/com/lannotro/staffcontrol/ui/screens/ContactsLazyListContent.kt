/*
 * Fills a lazy column with one card per available contact, using a single ContactItemContent for
 * every row.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User

internal class ContactsLazyListContent(
    private val availableContacts: List<User>,
    private val selectedContact: MutableState<User?>,
    private val onStartCall: (User) -> Unit,
    private val context: Context
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        val itemContent = ContactItemContent(
            availableContacts,
            selectedContact,
            onStartCall,
            context
        )
        // The key is null, so rows are keyed by position, and NoContentType gives every row a null
        // content type. The count and ContactItemContent read the same list, which keeps every
        // index in range.
        lazyColumn.items(
            count = availableContacts.size,
            key = null,
            contentType = ContactContentTypeLookup(NoContentType, availableContacts),
            itemContent = { itemContent(this, it) }
        )
    }
}
