/*
 * Renders the staff messaging screen, switching between a searchable contact directory and an open
 * conversation, and draws a full-screen call overlay on top while a call session is active. All
 * navigation lives in local state: a selected contact, a group-chat flag, and the texts of the
 * search box and the message input. The directory is shown only when both the contact and the flag
 * are unset. Messages and users arrive as plain lists from the caller and are filtered here for
 * display. Every outward action (send, start, accept or end a call, leave the screen) is passed
 * back through the callback parameters.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.CallStatus
import com.lannotro.staffcontrol.model.ChatMessage
import com.lannotro.staffcontrol.model.InAppCallSession
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.InAppCallAudioManager
import kotlinx.coroutines.delay
import java.util.Locale

// ── Staff InApp Chat & VoIP Call Screen ───────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffChatCallScreen(
    currentUser: User,
    usersList: List<User>,
    chatMessages: List<ChatMessage>,
    activeCallSession: InAppCallSession?,
    onSendMessage: (receiverId: String, receiverName: String, text: String) -> Unit,
    onStartCall: (User) -> Unit,
    onEndCall: () -> Unit,
    onAcceptCall: () -> Unit,
    onBack: () -> Unit
) {
    // Read once per composition so the dial action and the overlay's speaker toggle receive the
    // current Android context.
    val context = LocalContext.current
    // Shared by the top bar and the send button so both keep the same container color.
    val primaryThemeColor = Color(0xFF1E3A8A)

    // Null while the directory is shown. A tap on a contact card sets it, and the back arrow
    // clears it.
    var selectedContact by remember { mutableStateOf<User?>(null) }
    // Set only from the group card, which is reachable only while selectedContact is null. The two
    // states are therefore never active together through this screen's own controls.
    var isGroupChatSelected by remember { mutableStateOf(false) }
    // Lives outside the chat panel, so any unsent text is kept if the user returns to the
    // directory and opens another conversation.
    var chatInputText by remember { mutableStateOf("") }
    // Kept while a conversation is open, so the directory shows the same filtered list when the
    // user returns.
    var searchContactQuery by remember { mutableStateOf("") }

    // Filter messages for the active conversation
    val conversationMessages = remember(chatMessages, selectedContact, isGroupChatSelected) {
        // Group messages are recognised only by the receiver id "ALL". This matches the id that
        // the send button passes for the group room, so messages sent to the group land in this
        // filter.
        if (isGroupChatSelected) {
            chatMessages.filter { it.receiverId == "ALL" }
        } else if (selectedContact != null) {
            // Matches messages in both directions between the current user and the contact. For
            // example, A→B and B→A are both kept, but messages between B and a third user are not.
            val contactId = selectedContact!!.id
            chatMessages.filter { msg ->
                (msg.senderId == currentUser.id && msg.receiverId == contactId) ||
                (msg.senderId == contactId && msg.receiverId == currentUser.id)
            }
        } else {
            // The directory state needs no messages. This branch is also the result whenever
            // neither a contact nor the group is selected.
            emptyList()
        }
    }.sortedBy { it.timestampMillis }

    // Available contacts (every user except me, filtered by the search query)
    val contacts = remember(usersList, searchContactQuery, currentUser) {
        // The current user is always excluded. A blank or whitespace-only query keeps everyone
        // else; otherwise a user is kept when the name, role display name or department contains
        // the query, ignoring case. For example, "gud" keeps a user whose department is "Gudang".
        usersList.filter { user ->
            user.id != currentUser.id && (
                searchContactQuery.isBlank() ||
                user.name.contains(searchContactQuery, ignoreCase = true) ||
                user.role.displayName.contains(searchContactQuery, ignoreCase = true) ||
                user.department.contains(searchContactQuery, ignoreCase = true))
        }
    }

    // The content Box stacks its children in order, so the call overlay, drawn last, covers the
    // directory or the chat panel beneath it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (selectedContact != null || isGroupChatSelected) {
                        // The !! holds here because, with the group flag false, this branch runs
                        // only when selectedContact is not null.
                        val title = if (isGroupChatSelected) "Grup All-Staff (Real-time Chat)" else selectedContact!!.name
                        val subtitle = if (isGroupChatSelected) "Seluruh staff warehouse online" else selectedContact!!.role.displayName
                        Column {
                            Text(title, style = MaterialTheme.typography.titleMedium, color = com.lannotro.staffcontrol.ui.theme.TextWhite)
                            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = com.lannotro.staffcontrol.ui.theme.TextWhite.copy(alpha = 0.85f))
                        }
                    } else {
                        Text("Staff Chat & VoIP Call", style = MaterialTheme.typography.titleMedium, color = com.lannotro.staffcontrol.ui.theme.TextWhite)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = {
                        if (selectedContact != null || isGroupChatSelected) {
                            // Clearing both fields returns to the directory instead of leaving the
                            // screen, so the system-level onBack fires only from the directory.
                            selectedContact = null
                            isGroupChatSelected = false
                        } else {
                            // Reached only from the directory view, when no conversation is open.
                            onBack()
                        }
                    }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Kembali", tint = com.lannotro.staffcontrol.ui.theme.TextWhite)
                    }
                },
                actions = {
                    if (selectedContact != null && !isGroupChatSelected) {
                        // Call actions appear only in a one-to-one chat. The group room has
                        // neither a call button nor a dial button.
                        IconButton(onClick = { onStartCall(selectedContact!!) }) {
                            Icon(Icons.Default.Call, contentDescription = "Mulai Voice Call VoIP", tint = com.lannotro.staffcontrol.ui.theme.TextWhite)
                        }
                        // DialContactAction returns a function, and the trailing () invokes it at
                        // once, inside the click handler.
                        IconButton(onClick = {
                            DialContactAction(selectedContact!!, context)()
                        }) {
                            Icon(Icons.Default.Phone, contentDescription = "Telepon GSM", tint = com.lannotro.staffcontrol.ui.theme.TextWhite)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = primaryThemeColor,
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // This single check decides between the two panels. Any selected contact or the group
            // flag switches to the chat panel.
            if (selectedContact == null && !isGroupChatSelected) {
                // Contacts Directory Panel
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(com.lannotro.staffcontrol.ui.theme.SurfaceBg)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Search Input
                    OutlinedTextField(
                        value = searchContactQuery,
                        onValueChange = { searchContactQuery = it },
                        placeholder = { Text("Cari staff, pimpinan, atau divisi...") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Search", tint = com.lannotro.staffcontrol.ui.theme.TextMuted) },
                        trailingIcon = {
                            if (searchContactQuery.isNotEmpty()) {
                                // The clear button appears only while the query has text. Clearing
                                // it restores the full contact list through the contacts filter.
                                IconButton(onClick = { searchContactQuery = "" }) {
                                    Icon(Icons.Default.Close, contentDescription = "Clear", tint = com.lannotro.staffcontrol.ui.theme.TextMuted)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White
                        )
                    )

                    // Group Chat Shortcut Card
                    Card(
                        onClick = { isGroupChatSelected = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF6FF)),
                        border = BorderStroke(1.dp, Color(0xFF3B82F6).copy(alpha = 0.4f))
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The percent-based corner of 50 makes this square surface render as a
                            // circle.
                            Surface(
                                modifier = Modifier.size(42.dp),
                                shape = RoundedCornerShape(50),
                                color = Color(0xFF3B82F6).copy(alpha = 0.15f)
                            ) {
                                Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                    Text("🌍", fontSize = 20.sp)
                                }
                            }
                            Spacer(modifier = Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Global Command Room (All-Staff)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.TextDark)
                                Text("Grup chat terenkripsi ujung-ke-ujung untuk semua pengguna", style = MaterialTheme.typography.labelSmall, color = com.lannotro.staffcontrol.ui.theme.TextMuted)
                            }
                        }
                    }

                    // Contacts List
                    Text(
                        "KONTAK REKAN KERJA (${contacts.size} USER):",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = com.lannotro.staffcontrol.ui.theme.TextMuted,
                        letterSpacing = 0.8.sp
                    )

                    // The list fills the rest of the column, so only the contacts scroll; the
                    // search box and the group card stay fixed above it.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each card only sets selectedContact or forwards to the call and dial
                        // actions. It holds no state of its own.
                        items(contacts) { contact ->
                            ContactItemCard(
                                user = contact,
                                onChatClick = { selectedContact = contact },
                                onCallClick = { onStartCall(contact) },
                                onDialClick = {
                                    DialContactAction(contact, context)()
                                }
                            )
                        }
                    }
                }
            } else {
                // Chat Room Conversation screen
                val listState = rememberLazyListState()

                // Auto-scroll to the newest message whenever the conversation grows.
                LaunchedEffect(conversationMessages.size) {
                    // The guard avoids asking for index -1 on an empty conversation. The effect is
                    // keyed on the count, so it runs when messages are added or removed, but not
                    // when a message changes without changing the count.
                    if (conversationMessages.isNotEmpty()) {
                        // The list is sorted oldest first, so the last index is the newest
                        // message. For example, with 5 messages the list scrolls to index 4.
                        listState.animateScrollToItem(conversationMessages.size - 1)
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFFF1F5F9))
                ) {
                    // Messages List
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keys must be unique within a LazyColumn, so each message id must be
                        // distinct inside one conversation, or the list throws at layout.
                        items(conversationMessages, key = { it.id }) { msg ->
                            ChatBubbleItem(msg, isMe = msg.senderId == currentUser.id)
                        }
                    }

                    // Message Input Bar
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        shadowElevation = 6.dp
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The field shows at most 3 lines, and a longer draft scrolls inside
                            // it.
                            OutlinedTextField(
                                value = chatInputText,
                                onValueChange = { chatInputText = it },
                                placeholder = { Text("Tulis pesan staf...") },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(24.dp),
                                maxLines = 3,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send, capitalization = KeyboardCapitalization.Sentences),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White
                                )
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            FilledIconButton(
                                onClick = {
                                    if (chatInputText.isNotBlank()) {
                                        // Whitespace-only input is ignored by the check above, but
                                        // non-blank text is passed on as typed, including leading
                                        // and trailing spaces.
                                        if (isGroupChatSelected) {
                                            onSendMessage("ALL", "Global Command Room", chatInputText)
                                        } else if (selectedContact != null) {
                                            onSendMessage(selectedContact!!.id, selectedContact!!.name, chatInputText)
                                        }
                                        chatInputText = "" // Clear input immediately after sending
                                    }
                                },
                                modifier = Modifier.size(48.dp),
                                colors = IconButtonDefaults.filledIconButtonColors(
                                    containerColor = primaryThemeColor,
                                    contentColor = com.lannotro.staffcontrol.ui.theme.TextWhite
                                )
                            ) {
                                Icon(Icons.Default.Email, contentDescription = "Kirim")
                            }
                        }
                    }
                }
            }

            // Render VoIP Floating Call Overlay if call session is active/ringing
            if (activeCallSession != null && activeCallSession.status != CallStatus.ENDED) {
                // ENDED sessions are filtered out here, so the overlay disappears as soon as the
                // caller-supplied session reports that status or becomes null.
                InAppCallOverlay(
                    currentUser = currentUser,
                    callSession = activeCallSession,
                    onAccept = onAcceptCall,
                    onEnd = onEndCall
                )
            }
        }
    }
}

// ── Helper Items/Chat Bubbles ────────────────────────────────────────────────────────

@Composable
internal fun ContactItemCard(
    user: User,
    onChatClick: () -> Unit,
    onCallClick: () -> Unit,
    onDialClick: () -> Unit
) {
    // A tap anywhere on the card opens the chat. The two icon buttons handle their own clicks, so
    // a call or dial tap does not also open the conversation.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, com.lannotro.staffcontrol.ui.theme.CardBorderLight),
        onClick = onChatClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Avatar Box
            Surface(
                modifier = Modifier.size(44.dp),
                shape = CircleShape,
                color = Color(user.role.badgeColorHex).copy(alpha = 0.15f)
            ) {
                Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                    // Shows the first character of the name in upper case. An empty name leaves
                    // the avatar blank.
                    Text(
                        text = user.name.take(1).uppercase(),
                        color = Color(user.role.badgeColorHex),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))

            // Info
            Column(modifier = Modifier.weight(1f)) {
                Text(user.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.TextDark)
                Text(
                    "${user.role.displayName} • ${user.department}",
                    fontSize = 10.sp,
                    color = Color(user.role.badgeColorHex),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The phone line is omitted for blank numbers, so cards can have two or three text
                // rows.
                if (user.phoneNumber.isNotBlank()) {
                    Text("Telp: ${user.phoneNumber}", fontSize = 10.sp, color = com.lannotro.staffcontrol.ui.theme.TextMuted)
                }
            }

            // Inline quick action icons buttons
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The VoIP button only forwards onCallClick. Starting the call is left to the
                // caller of this card.
                FilledIconButton(
                    onClick = onCallClick,
                    modifier = Modifier.size(34.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFFDCFCE7), contentColor = Color(0xFF15803D))
                ) {
                    Icon(Icons.Default.Call, contentDescription = "Call VoIP", modifier = Modifier.size(16.dp))
                }
                FilledIconButton(
                    onClick = onDialClick,
                    modifier = Modifier.size(34.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFFEFF6FF), contentColor = Color(0xFF1E3A8A))
                ) {
                    Icon(Icons.Default.Phone, contentDescription = "Telepon GSM", modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}

@Composable
private fun ChatBubbleItem(message: ChatMessage, isMe: Boolean) {
    // Aligns the whole bubble to the end for the current user's messages and to the start for
    // everyone else's.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (isMe) Alignment.End else Alignment.Start
    ) {
        // Sender label for messages from other users
        if (!isMe) {
            // The name and role label appears only above other people's messages. Own messages
            // carry no sender line.
            Row(
                modifier = Modifier.padding(start = 4.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${message.senderName} (${message.senderRole.displayName})",
                    fontSize = 10.sp,
                    color = Color(message.senderRole.badgeColorHex),
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Chat bubble layout
        Surface(
            modifier = Modifier.widthIn(max = 280.dp),
            shape = RoundedCornerShape(
                topStart = 14.dp,
                topEnd = 14.dp,
                bottomStart = if (isMe) 14.dp else 2.dp,
                bottomEnd = if (isMe) 2.dp else 14.dp
            ),
            color = if (isMe) Color(0xFF1E3A8A) else Color.White,
            shadowElevation = 1.dp
        ) {
            // The bubble is capped at 280dp wide, so long texts wrap inside it. The corner under
            // the sender's side is 2dp, which gives the bubble a pointed edge on that side.
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(
                    text = message.messageText,
                    fontSize = 12.sp,
                    color = if (isMe) Color.White else com.lannotro.staffcontrol.ui.theme.TextDark,
                    lineHeight = 16.sp
                )
                // The time row is aligned to the bubble's end regardless of who sent the message.
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    modifier = Modifier.align(Alignment.End),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the preformatted timestamp string. Ordering in the list uses
                    // timestampMillis instead, so the two fields are separate inputs.
                    Text(
                        text = message.timestamp,
                        fontSize = 9.sp,
                        color = if (isMe) Color.White.copy(alpha = 0.7f) else com.lannotro.staffcontrol.ui.theme.TextMuted
                    )
                    // The double-check icon is drawn on every own message. Nothing from the
                    // message decides whether it appears.
                    if (isMe) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(Icons.Default.DoneAll, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color(0xFF93C5FD))
                    }
                }
            }
        }
    }
}

// ── Immersive In-App VoIP Overlay Call screen ───────────────────────────────────────────────────────────────────
@Composable
fun InAppCallOverlay(
    currentUser: User,
    callSession: InAppCallSession,
    onAccept: () -> Unit,
    onEnd: () -> Unit
) {
    val context = LocalContext.current
    // An incoming call requires both conditions: the current user is the receiver and the call is
    // still RINGING. The same session viewed by the caller, or any connected call, is not
    // incoming.
    val isIncomingCall = callSession.receiverId == currentUser.id && callSession.status == CallStatus.RINGING
    val isConnected = callSession.status == CallStatus.CONNECTED

    // Determine who we are talking with
    val peerName = if (callSession.callerId == currentUser.id) callSession.receiverName else callSession.callerName
    // If the current user placed the call, the peer is the receiver; in every other case the
    // caller's name and role are shown.
    val peerRole = if (callSession.callerId == currentUser.id) callSession.receiverRole else callSession.callerRole

    // Audio states
    var isMuted by remember { mutableStateOf(InAppCallAudioManager.isMuted) }
    // Both flags are read from the audio manager only when the overlay first enters composition.
    // Afterwards they change only through the toggle buttons below, which store each toggle's
    // returned value.
    var isSpeakerOn by remember { mutableStateOf(InAppCallAudioManager.isSpeakerOn) }

    // Timer seconds
    var simulatedSeconds by remember { mutableLongStateOf(0L) }
    // Keyed on isConnected, so the effect restarts on each transition. Entering CONNECTED starts
    // counting from the current value, and any other status resets the counter to zero.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            // The loop never ends on its own. It stops only when the effect is cancelled, either
            // because isConnected changes or because the overlay leaves composition.
            while (true) {
                delay(1000)
                simulatedSeconds++
            }
        } else {
            // Resetting while not connected means a later connection counts up from 00:00.
            simulatedSeconds = 0L
        }
    }

    // Whole minutes and leftover seconds, each padded to two digits. For example, 125 seconds
    // gives 2 and 5, shown as "02:05". Minutes are not capped, so 6000 seconds shows "100:00".
    val timeDisplay = remember(simulatedSeconds) {
        val mins = simulatedSeconds / 60
        val secs = simulatedSeconds % 60
        "%02d:%02d".format(Locale.getDefault(), mins, secs)
    }

    // Ringing text depends on direction, connected shows the running timer, and any other status
    // falls through to the ended text. Within this screen an ENDED session never reaches the
    // overlay.
    val statusText = when (callSession.status) {
        CallStatus.RINGING -> if (isIncomingCall) "Panggilan Masuk..." else "Memanggil..."
        CallStatus.CONNECTED -> timeDisplay
        else -> "Panggilan Berakhir"
    }

    // The surface fills the whole area it is placed in, hiding the chat or directory beneath it.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color(0xFF0B141B)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top: E2EE Lock status, peer info and call status
            Column(
                modifier = Modifier.padding(top = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // This lock label is static text. It is drawn the same way for every call session.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = "Terenkripsi",
                        modifier = Modifier.size(13.dp),
                        tint = Color(0xFF8696A0)
                    )
                    Text("Terenkripsi Ujung ke Ujung", fontSize = 12.sp, color = Color(0xFF8696A0))
                }
                Spacer(modifier = Modifier.height(24.dp))

                // Avatar
                Surface(
                    modifier = Modifier.size(110.dp),
                    shape = CircleShape,
                    color = Color(0xFF202C33),
                    border = BorderStroke(2.dp, Color(0xFF25D366).copy(alpha = 0.5f))
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                        Icon(
                            imageVector = Icons.Default.Person,
                            contentDescription = null,
                            tint = Color(0xFFE9EDEF),
                            modifier = Modifier.size(56.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(18.dp))

                // Centered so that long peer names wrap symmetrically under the avatar.
                Text(peerName, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Color(0xFFE9EDEF), textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(4.dp))

                Text(peerRole.displayName, fontSize = 13.sp, color = Color(0xFF25D366), fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(10.dp))
                
                // Status Timer / Wait text
                Text(
                    text = statusText,
                    fontSize = if (isConnected) 16.sp else 13.sp,
                    color = Color(0xFF8696A0),
                    fontWeight = if (isConnected) FontWeight.Bold else FontWeight.Normal
                )
            }

            // Bottom: audio buttons (Speaker & Mute), only visible while connected, then call actions
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Speaker and mute controls exist only while connected. Each toggle flips the
                // manager's flag and keeps its result as the local state.
                if (isConnected) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Speaker Router button
                        FilledIconButton(
                            onClick = {
                                isSpeakerOn = InAppCallAudioManager.toggleSpeaker(context)
                            },
                            modifier = Modifier.size(54.dp),
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = if (isSpeakerOn) Color.White else Color(0xFF202C33),
                                contentColor = if (isSpeakerOn) Color(0xFF0B141B) else Color.White
                            )
                        ) {
                            Icon(
                                imageVector = if (isSpeakerOn) Icons.Default.Notifications else Icons.Default.PlayArrow,
                                contentDescription = "Toggle Speakerphone",
                                modifier = Modifier.size(24.dp)
                            )
                        }

                        // Mute Microphone button
                        FilledIconButton(
                            onClick = {
                                isMuted = InAppCallAudioManager.toggleMute()
                            },
                            modifier = Modifier.size(54.dp),
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = if (isMuted) Color(0xFFDC2626) else Color(0xFF202C33),
                                contentColor = Color.White
                            )
                        ) {
                            Icon(
                                imageVector = if (isMuted) Icons.Default.Close else Icons.Default.CheckCircle,
                                contentDescription = "Toggle Mute Mikrofon",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }

                // Bottom Actions: Accept / Hang Up
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Accept call FAB (only for incoming, ringing calls)
                    if (isIncomingCall) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            // The accept button exists only for incoming ringing calls. An
                            // outgoing ringing call shows just the hang-up button.
                            FloatingActionButton(
                                onClick = onAccept,
                                modifier = Modifier.size(68.dp),
                                shape = CircleShape,
                                containerColor = Color(0xFF25D366),
                                contentColor = Color.White
                            ) {
                                Icon(Icons.Default.Call, contentDescription = "Terima Panggilan", modifier = Modifier.size(30.dp))
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Terima", fontSize = 12.sp, color = Color.White)
                        }
                    }

                    // Reject / Hang up Red FAB
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                        // The hang-up button is always present and always calls onEnd, whether it
                        // rejects an incoming call, cancels an outgoing one, or ends a connected
                        // call.
                        FloatingActionButton(
                            onClick = onEnd,
                            modifier = Modifier.size(68.dp),
                            shape = CircleShape,
                            containerColor = Color(0xFFEA0038),
                            contentColor = Color.White
                        ) {
                            Icon(Icons.Default.Call, contentDescription = "Tutup Panggilan", modifier = Modifier.size(30.dp))
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        // The label is "Tolak" only for an incoming ringing call; every other
                        // state shows "Akhiri".
                        Text(if (isIncomingCall) "Tolak" else "Akhiri", fontSize = 12.sp, color = Color.White)
                    }
                }
            }
        }
    }
}
