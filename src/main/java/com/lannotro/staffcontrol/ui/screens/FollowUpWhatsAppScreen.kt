/*
 * Shows WhatsApp follow-up leads as a status filter strip and one card per lead, plus a dialog for
 * adding a new lead. The screen keeps no lead list of its own. It reads the leads passed in and
 * reports every change upward through onAddNewLead and onUpdateLeadStatus, so what it shows
 * changes only when the caller supplies a new list. Role checks decide which controls appear:
 * HEADSTORE and ADMIN get the add button, and only PROMOTOR gets the chat and closing buttons on
 * each card. openWhatsAppDirect turns a lead into a WhatsApp link and marks a lead that is still
 * waiting as contacted, and FollowUpLeadCard draws one lead with its status badge and actions.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.CardBorderLight
import com.lannotro.staffcontrol.ui.theme.SuccessGreen
import com.lannotro.staffcontrol.ui.theme.SurfaceBg
import com.lannotro.staffcontrol.ui.theme.TextDark
import com.lannotro.staffcontrol.ui.theme.TextMuted
import com.lannotro.staffcontrol.ui.theme.WarningAmber
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Wires the lead list, the role flags and the add-lead dialog together. onUpdateLeadStatus
 * receives the lead id, the new status and a time string from timeFormat, in that order, at both
 * call sites shown here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowUpWhatsAppScreen(
    currentUser: User,
    leads: List<FollowUpLead>,
    onAddNewLead: (FollowUpLead) -> Unit,
    onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    onBack: () -> Unit
) {
    val context: Context = LocalContext.current
    val roleColor = Color(currentUser.role.badgeColorHex)
    
    // Core Kontrol Role Permission
    val canDistributeDatabase = currentUser.role == UserRole.HEADSTORE || currentUser.role == UserRole.ADMIN
    // ADMIN can add leads but is not PROMOTOR, so every card shows it the view-only notice instead
    // of action buttons.
    val canExecuteFollowUp = currentUser.role == UserRole.PROMOTOR

    // Filtering Status
    var filterStatus by remember { mutableStateOf<FollowUpStatus?>(null) }

    val allLeads = remember(leads) { leads }
    
    // Recomputed only when the list or the selected chip changes. A null filter returns the list
    // untouched; a status keeps only the leads with exactly that status.
    val filteredLeads = remember(allLeads, filterStatus) {
        if (filterStatus != null) {
            allLeads.filter { it.status == filterStatus }
        } else {
            allLeads
        }
    }

    // Controls only whether the dialog is drawn. The form fields below are remembered at screen
    // level, so closing the dialog keeps what was typed and reopening it shows the same values.
    var showAddLeadDialog by remember { mutableStateOf(false) }
    
    // Add Lead Form States
    var custName by remember { mutableStateOf("") }
    // Prefilled with a local mobile prefix. openWhatsAppDirect later replaces the leading zero
    // with the 62 country code when it builds the link.
    var custPhone by remember { mutableStateOf("0812") }
    var prodInterest by remember { mutableStateOf("Paket Promo Unggulan MSC") }
    var targetRole by remember { mutableStateOf(UserRole.PROMOTOR) }
    var targetStaffName by remember { mutableStateOf("Rina Sari") }
    var headStoreInstruction by remember { mutableStateOf("Follow up penawaran diskon khusus member hari ini.") }
    var waTemplate by remember { mutableStateOf("Halo Kak, kami dari Lannotro Official ingin menginformasikan promo spesial untuk produk pilihan Kakak. Apakah ada yang bisa kami bantu?") }

    // Remembered so one formatter serves every recomposition. The pattern gives day, short month
    // name in Indonesian and 24-hour time, and its output is the time string passed to
    // onUpdateLeadStatus.
    val timeFormat = remember { SimpleDateFormat("dd MMM, HH:mm", Locale("id", "ID")) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Follow Up WhatsApp", fontWeight = FontWeight.Bold)
                        Text(
                            text = currentUser.name,
                            fontSize = 11.sp
                        )
                    }
                },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        // Back only calls onBack; it does not touch the filter or the form state.
                        Text("Kembali")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF075E54),
                    titleContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            if (canDistributeDatabase) {
                // Rendered only when canDistributeDatabase is true. It just sets
                // showAddLeadDialog, and the dialog itself is drawn after the Scaffold.
                ExtendedFloatingActionButton(
                    onClick = { showAddLeadDialog = true },
                    containerColor = Color(0xFF128C7E),
                    contentColor = Color.White,
                    icon = { Text("+", fontSize = 22.sp, fontWeight = FontWeight.Bold) },
                    text = { Text("Tambah Lead", fontWeight = FontWeight.Bold) }
                )
            }
        },
        containerColor = SurfaceBg
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Filter Status Horizontal Strip
            item {
                // Each chip writes its own value into filterStatus, and the active chip is filled
                // with its status color and drawn without a border. The counts are taken from the
                // full leads list, not filteredLeads, so they stay the same whichever chip is
                // selected.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 12.dp)
                ) {
                    item {
                        // The all chip stores null, which filteredLeads reads as no filter, so
                        // this chip is the one highlighted on first display.
                        val isActive = filterStatus == null
                        Surface(
                            onClick = { filterStatus = null },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isActive) Color(0xFF128C7E) else Color.White,
                            border = if (isActive) null else BorderStroke(1.dp, CardBorderLight)
                        ) {
                            Text(
                                text = "Semua Leads (${leads.size})",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (isActive) Color.White else TextMuted,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }

                    item {
                        val isActive = filterStatus == FollowUpStatus.BELUM_DIFOLLOWUP
                        Surface(
                            onClick = { filterStatus = FollowUpStatus.BELUM_DIFOLLOWUP },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isActive) WarningAmber else Color.White,
                            border = if (isActive) null else BorderStroke(1.dp, CardBorderLight)
                        ) {
                            // Counting walks the whole list on each recomposition. For three leads
                            // where two still wait for a follow-up, this label reads Belum Di-chat
                            // (2) even while another chip is active.
                            Text(
                                text = "Belum Di-chat (${leads.count { it.status == FollowUpStatus.BELUM_DIFOLLOWUP }})",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (isActive) Color.White else TextMuted,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }

                    item {
                        val isActive = filterStatus == FollowUpStatus.SUDAH_DIHUBUNGI
                        Surface(
                            onClick = { filterStatus = FollowUpStatus.SUDAH_DIHUBUNGI },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isActive) Color(0xFF2196F3) else Color.White,
                            border = if (isActive) null else BorderStroke(1.dp, CardBorderLight)
                        ) {
                            Text(
                                text = "Sudah Dihubungi (${leads.count { it.status == FollowUpStatus.SUDAH_DIHUBUNGI }})",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (isActive) Color.White else TextMuted,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }

                    item {
                        val isActive = filterStatus == FollowUpStatus.CLOSING_ORDER
                        Surface(
                            onClick = { filterStatus = FollowUpStatus.CLOSING_ORDER },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isActive) SuccessGreen else Color.White,
                            border = if (isActive) null else BorderStroke(1.dp, CardBorderLight)
                        ) {
                            Text(
                                text = "Closing Order (${leads.count { it.status == FollowUpStatus.CLOSING_ORDER }})",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (isActive) Color.White else TextMuted,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
            }

            // Each card gets callbacks bound to its own lead. OpenWhatsAppAction supplies the ()
            // -> Unit behind the Chat WA button, while onMarkClosing reports CLOSING_ORDER with
            // the current formatted time without opening WhatsApp.
            items(filteredLeads) { lead ->
                FollowUpLeadCard(
                    lead = lead,
                    canExecuteFollowUp = canExecuteFollowUp,
                    onClickWhatsApp = OpenWhatsAppAction(lead, currentUser, timeFormat, onUpdateLeadStatus, context),
                    onMarkClosing = {
                        onUpdateLeadStatus(lead.id, FollowUpStatus.CLOSING_ORDER, timeFormat.format(Date()))
                    }
                )
            }
        }
    }

    // New Lead Dialog
    if (showAddLeadDialog) {
        // Tapping outside, pressing Batal or saving all just hide the dialog. Only the save button
        // calls onAddNewLead, and nothing here clears the fields afterwards.
        AlertDialog(
            onDismissRequest = { showAddLeadDialog = false },
            title = { Text("Distribusi Lead WhatsApp Baru") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFDCFCE7)
                    ) {
                        Text(
                            text = "Lead baru akan langsung masuk ke daftar follow up staff.",
                            fontSize = 11.sp,
                            modifier = Modifier.padding(8.dp)
                        )
                    }

                    // Stored as the lead's assignedToName, exactly as typed; no check ties it to a
                    // real user.
                    OutlinedTextField(
                        value = targetStaffName,
                        onValueChange = { targetStaffName = it },
                        label = { Text("Nama Target Staff") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    OutlinedTextField(
                        value = custName,
                        onValueChange = { custName = it },
                        label = { Text("Nama Pelanggan") },
                        placeholder = { Text("Nama lengkap pelanggan") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The phone keyboard only suggests digits. The text is kept as typed, and any
                    // non-digits are stripped later when the WhatsApp link is built.
                    OutlinedTextField(
                        value = custPhone,
                        onValueChange = { custPhone = it },
                        label = { Text("Nomor WhatsApp (Mulai 08xxx)") },
                        placeholder = { Text("08xxxxxxxxxx") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    OutlinedTextField(
                        value = prodInterest,
                        onValueChange = { prodInterest = it },
                        label = { Text("Minat Produk / Promo") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Saved as instructionFromHeadStore on the lead; the card below does not
                    // display it.
                    OutlinedTextField(
                        value = headStoreInstruction,
                        onValueChange = { headStoreInstruction = it },
                        label = { Text("Instruksi / Brief Head Store") },
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Becomes messageTemplate. It is the body previewed on each card and is
                    // inserted between the greeting and the signature of the WhatsApp message.
                    OutlinedTextField(
                        value = waTemplate,
                        onValueChange = { waTemplate = it },
                        label = { Text("Template Tampilan Pesan User") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        onAddNewLead(
                            FollowUpLead(
                                id = "FU-${leads.size + 1}",
                                customerName = custName,
                                whatsappNumber = custPhone,
                                productInterest = prodInterest,
                                status = FollowUpStatus.BELUM_DIFOLLOWUP,
                                messageTemplate = waTemplate,
                                assignedToName = targetStaffName,
                                assignedRole = targetRole,
                                instructionFromHeadStore = headStoreInstruction
                            )
                        )
                        showAddLeadDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF128C7E))
                ) {
                    // Saving builds a lead whose id is FU- plus one more than the current list
                    // size, so with 3 leads the new id is FU-4. The lead always starts as
                    // BELUM_DIFOLLOWUP, and the dialog closes right after onAddNewLead returns.
                    Text("Simpan & Kirim ke Staff")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddLeadDialog = false }) {
                    Text("Batal")
                }
            }
        )
    }
}

/**
 * Builds a WhatsApp send link for the lead and opens it with an ACTION_VIEW intent. Along the way
 * it reports the lead as contacted if it has not been followed up yet.
 */
internal fun openWhatsAppDirect(
    currentUser: User,
    timeFormat: SimpleDateFormat,
    onUpdateLeadStatus: (String, FollowUpStatus, String) -> Unit,
    context: Context,
    lead: FollowUpLead
) {
    // Only digits survive, so spaces, dashes and a leading plus sign are removed before the
    // country-code checks.
    val cleanedPhone = lead.whatsappNumber.filter { it.isDigit() }
    // Normalizes to the 62 country code in one of three ways. A leading 0 is replaced (0812345
    // becomes 62812345), a number already starting with 62 is kept as it is, and anything else
    // gets 62 put in front (812345 becomes 62812345). A number with no digits at all becomes just
    // 62.
    val intPhone = if (cleanedPhone.startsWith("0")) "62" + cleanedPhone.substring(1) else if (!cleanedPhone.startsWith("62")) "62" + cleanedPhone else cleanedPhone
    // The customer name is wrapped in asterisks and the signature in underscores, which WhatsApp
    // renders as bold and italic. The whole text is URL-encoded as UTF-8 so the newlines and
    // symbols survive as one query parameter.
    val encodedMessage = URLEncoder.encode("Halo Kak *${lead.customerName}*,\n\n${lead.messageTemplate}\n\n_Salam hangat, ${currentUser.name} - Lannotro Official_", "UTF-8")
    val url = "https://api.whatsapp.com/send?phone=$intPhone&text=$encodedMessage"
    
    // The try covers both the status report and the launch, so an exception from either one ends
    // in the toast rather than a crash.
    try {
        // Taken once, at the moment of the click, and used as the reported follow-up time.
        val formattedTime = timeFormat.format(Date())
        // Perbarui statusnya jika di-klik pertama kali
        if (lead.status == FollowUpStatus.BELUM_DIFOLLOWUP) {
            // Leads already contacted or closed trigger no update, so chatting again does not
            // report a second status change.
            onUpdateLeadStatus(lead.id, FollowUpStatus.SUDAH_DIHUBUNGI, formattedTime)
        }
        
        // Any app that handles this https link can take the intent. startActivity throws
        // ActivityNotFoundException when none can, and the catch turns that into a short toast.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, "Gagal membuka WhatsApp di perangkat ini.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Draws one lead and holds no state of its own. It acts only through the two lambdas, so a status
 * change appears on the card only once the caller passes in an updated lead.
 */
@Composable
internal fun FollowUpLeadCard(
    lead: FollowUpLead,
    canExecuteFollowUp: Boolean = true,
    onClickWhatsApp: () -> Unit,
    onMarkClosing: () -> Unit
) {
    // Both of these whens are expressions with no else branch, so a new FollowUpStatus value will
    // not compile until it gets a color here and a label below.
    val statusColor = when (lead.status) {
        FollowUpStatus.BELUM_DIFOLLOWUP -> WarningAmber
        FollowUpStatus.SUDAH_DIHUBUNGI -> Color(0xFF0284C7)
        FollowUpStatus.CLOSING_ORDER -> SuccessGreen
    }

    val statusLabel = when (lead.status) {
        FollowUpStatus.BELUM_DIFOLLOWUP -> "BELUM FOLLOW-UP"
        FollowUpStatus.SUDAH_DIHUBUNGI -> "SUDAH DI-CHAT WA"
        FollowUpStatus.CLOSING_ORDER -> "CLOSING ORDER"
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, CardBorderLight),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header Lead Info & Badge WhatsApp
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the avatar and text block the leftover width, so the status
                // pill on the right keeps its natural size.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Avatar icon
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFFDCFCE7),
                        modifier = Modifier.size(44.dp)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(text = "💬", fontSize = 20.sp)
                        }
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(
                            text = lead.customerName,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 16.sp,
                            color = TextDark
                        )
                        Text(
                            text = "WA: ${lead.whatsappNumber} • Minat: ${lead.productInterest}",
                            fontSize = 11.sp,
                            color = TextMuted,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // Status Pill badge
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = statusColor.copy(alpha = 0.14f)
                ) {
                    // The badge background is the status color at 14% alpha, and the label uses
                    // the full color, so the three statuses differ in both fill and text.
                    Text(
                        text = statusLabel,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = statusColor,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Template Message Body Preview
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = Color(0xFFFEF3C7).copy(alpha = 0.6f),
                border = BorderStroke(1.dp, Color(0xFFB45309).copy(alpha = 0.3f))
            ) {
                Column(modifier = Modifier.padding(10.dp)) {
                    // The template is shown on its own, without the customer greeting and
                    // signature that openWhatsAppDirect adds to the sent message.
                    Text(
                        text = lead.messageTemplate,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = TextDark,
                        lineHeight = 18.sp
                    )
                }
            }

            // Shown only once lastFollowUpAt is set, and printed exactly as stored on the lead.
            if (lead.lastFollowUpAt != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "Terakhir dihubungi via WA: ${lead.lastFollowUpAt}",
                    fontSize = 11.sp,
                    color = SuccessGreen,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Staff Workflow Buttons
            if (canExecuteFollowUp) {
                // Chat WA appears for every status, including closed leads, while the Closing
                // button disappears once the lead is CLOSING_ORDER.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Button(
                        onClick = onClickWhatsApp,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366)),
                        modifier = Modifier.weight(1f).height(44.dp),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text("Chat WA", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    }

                    if (lead.status != FollowUpStatus.CLOSING_ORDER) {
                        // Calls onMarkClosing directly, with no confirmation step, and the button
                        // is gone as soon as the updated lead comes back closed.
                        OutlinedButton(
                            onClick = onMarkClosing,
                            border = BorderStroke(1.dp, SuccessGreen),
                            modifier = Modifier.height(44.dp),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Text("Closing", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = SuccessGreen)
                        }
                    }
                }
            } else {
                // View Only Notice
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = SurfaceBg,
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // Users for whom canExecuteFollowUp is false see this notice in place of the
                    // buttons, so no chat or closing action can be reached from their cards.
                    Text(
                        text = "Hanya promotor yang dapat melakukan follow up ke ${lead.customerName}.",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = TextMuted,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            }
        }
    }
}
