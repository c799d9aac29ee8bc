/*
 * Animates a lazy list to its last message and does nothing when the conversation is empty.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import com.lannotro.staffcontrol.model.ChatMessage

internal suspend fun scrollToLastMessage(

    currentConversationMessages: List<ChatMessage>,

    listState: LazyListState

) {

    // This guard stops a scroll to index -1 when there are no messages.
    if (currentConversationMessages.isNotEmpty()) {

        listState.animateScrollToItem(currentConversationMessages.size - 1)

    }

}
