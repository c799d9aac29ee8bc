/*
 * Shows a list of walk-in customer records, filtered by the viewer's role, and a dialog to add new
 * ones. The screen keeps all its own state and reports saves only through onAddCustomerEntry. The
 * remembered filteredList narrows customerEntries first by role and then by the selected tab, and
 * both the cards and the toolbar count read it. A save builds a PromotorCustomerEntry from the
 * dialog fields and the current user, passes it to the callback, and relies on the caller to send
 * the updated list back in as customerEntries. Phone numbers are masked for PROMOTOR and HEADSTORE
 * viewers on each card and in copied text, while other roles get a button that hands the full
 * number to openWhatsApp.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.CustomerEntryType
import com.lannotro.staffcontrol.model.LeasingPartners
import com.lannotro.staffcontrol.model.PaymentType
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.CardBorderLight
import com.lannotro.staffcontrol.ui.theme.CardWhiteBg
import com.lannotro.staffcontrol.ui.theme.DangerRed
import com.lannotro.staffcontrol.ui.theme.PrimaryBlue
import com.lannotro.staffcontrol.ui.theme.SuccessGreen
import com.lannotro.staffcontrol.ui.theme.SurfaceBg
import com.lannotro.staffcontrol.ui.theme.TextDark
import com.lannotro.staffcontrol.ui.theme.TextMuted
import java.net.URLEncoder
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The screen never appends to customerEntries itself. A newly saved record appears only after the
 * caller updates that list in response to onAddCustomerEntry, and the changed list then recomputes
 * filteredList.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerEntryScreen(
    currentUser: User,
    customerEntries: List<PromotorCustomerEntry>,
    onAddCustomerEntry: (PromotorCustomerEntry) -> Unit,
    onBack: () -> Unit
) {
    // Used for toasts, for the clipboard service in the copy action, and for starting the chat
    // activity in openWhatsApp.
    val context = LocalContext.current
    // The viewer's role sets the screen's accent color: the top bar, the floating button, the
    // active tab, the copy icon, the selected payment option and the save button all use this
    // color.
    val roleColor = Color(currentUser.role.badgeColorHex)
    // Remembered so the formatter is built once and reused. Its pattern also fixes the text stored
    // in each new entry's timestamp, which the cards later show unchanged.
    val timeFormat = remember { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID")) }
    // Indonesian currency format with the maximum fraction digits set to zero, so prices show with
    // no decimal part. The same formatter is used on the cards and in the copied text.
    val rupiahFormatter = remember {
        NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }
    }

    // Tab state
    var selectedTab by remember { mutableStateOf("SEMUA") } // "SEMUA", "TANYA_TANYA", "BELI"

    // Popup State
    var showAddDialog by remember { mutableStateOf(false) }
    // Neither the open handlers nor the save handler resets this value, so the dialog reopens on
    // whichever category was last chosen.
    var formEntryType by remember { mutableStateOf(CustomerEntryType.TANYA_TANYA) }
    var custNameInput by remember { mutableStateOf("") }
    var custPhoneInput by remember { mutableStateOf("") }
    var reasonInput by remember { mutableStateOf("") }
    var purchasePriceInput by remember { mutableStateOf("") }
    // Holds the message of the first check that failed in the save handler. While it is null, no
    // error text is drawn in the dialog.
    var formErrorMessage by remember { mutableStateOf<String?>(null) }

    // This value is saved into paymentType for every entry, not only for purchases. An enquiry
    // entry therefore carries whatever option was last selected, which is CASH unless the user
    // changed it while the Beli category was shown.
    var paymentTypeInput by remember { mutableStateOf(PaymentType.CASH) }
    // Starts at the first leasing partner, so LeasingPartners.LIST must not be empty, or first()
    // throws when the screen is composed or the form is reset.
    var selectedLeasingInput by remember { mutableStateOf(LeasingPartners.LIST.first()) }

    // Filter entries by role visibility
    val filteredList = remember(customerEntries, selectedTab, currentUser) {
        // Role filter. PROMOTOR keeps only entries whose promotorId equals the user's id,
        // HEADSTORE keeps entries of its own store, and every other role keeps the whole list.
        val roleVisible = when (currentUser.role) {
            UserRole.PROMOTOR -> customerEntries.filter { it.promotorId == currentUser.id }
            UserRole.HEADSTORE -> {
                // A HEADSTORE user whose storeId is null or blank gets the full list, with no
                // store filter applied.
                if (currentUser.storeId.isNullOrBlank()) {
                    customerEntries
                } else {
                    // An entry belongs to the store if either its storeId or its storeName
                    // matches, so an entry with a different id but the same store name still
                    // shows.
                    customerEntries.filter { it.storeId == currentUser.storeId || it.storeName == currentUser.storeName }
                }
            }
            else -> customerEntries
        }

        // The tab filter applies on top of the role filter. Any tab id other than the two named
        // here, including "SEMUA", leaves the role-filtered list as it is. Example: a promotor
        // with 5 own entries, 2 of them BELI, sees 2 cards on the Beli tab and 3 on Tanya-Tanya.
        when (selectedTab) {
            "TANYA_TANYA" -> roleVisible.filter { it.entryType == CustomerEntryType.TANYA_TANYA }
            "BELI" -> roleVisible.filter { it.entryType == CustomerEntryType.BELI }
            else -> roleVisible
        }
    }

    // The toolbar add icon and the floating button run the same reset before opening the dialog.
    // It clears the text fields, payment option, leasing choice and error, so a reopened dialog
    // starts with empty inputs while formEntryType is left as it was. Any field added to the form
    // has to be reset in both handlers.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Customer - ${currentUser.name}") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Kembali") }
                },
                actions = {
                    IconButton(onClick = {
                        Toast.makeText(context, "Total ${filteredList.size} data customer", Toast.LENGTH_SHORT).show()
                    }) {
                        // Clicking this icon shows a toast with filteredList.size, which is the
                        // count after both the role filter and the tab filter.
                        Icon(Icons.Default.Groups, contentDescription = null, tint = Color.White)
                    }
                    IconButton(onClick = {
                        // Reset form before opening the dialog
                        custNameInput = ""
                        custPhoneInput = ""
                        reasonInput = ""
                        paymentTypeInput = PaymentType.CASH
                        selectedLeasingInput = LeasingPartners.LIST.first()
                        purchasePriceInput = ""
                        formErrorMessage = null
                        showAddDialog = true
                    }) {
                        Icon(Icons.Default.PersonAdd, contentDescription = null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = roleColor,
                    titleContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Input Customer Baru") },
                icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
                onClick = {
                    // Reset form before opening the dialog
                    custNameInput = ""
                    custPhoneInput = ""
                    reasonInput = ""
                    paymentTypeInput = PaymentType.CASH
                    selectedLeasingInput = LeasingPartners.LIST.first()
                    purchasePriceInput = ""
                    formErrorMessage = null
                    showAddDialog = true
                },
                containerColor = roleColor,
                contentColor = Color.White
            )
        },
        containerColor = SurfaceBg
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // --- 1. FILTER TABS ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Pairs each tab id with its label. The id is what selectedTab stores and what the
                // when block in filteredList matches, so the three ids must stay identical in both
                // places.
                val tabs = listOf(
                    "SEMUA" to "Semua (${customerEntries.size})",
                    "TANYA_TANYA" to "Tanya-Tanya (${customerEntries.count { it.entryType == CustomerEntryType.TANYA_TANYA }})",
                    "BELI" to "Beli (${customerEntries.count { it.entryType == CustomerEntryType.BELI }})"
                )

                // Each tab has weight 1f, so the three share the row width equally. A click sets
                // selectedTab, which is a key of filteredList, so the list is recomputed for the
                // new tab.
                tabs.forEach { (tabId, tabLabel) ->
                    val isActive = selectedTab == tabId
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { selectedTab = tabId },
                        shape = RoundedCornerShape(10.dp),
                        color = if (isActive) roleColor else Color.White,
                        border = BorderStroke(1.dp, if (isActive) roleColor else CardBorderLight)
                    ) {
                        Text(
                            text = tabLabel,
                            modifier = Modifier.padding(vertical = 8.dp, horizontal = 4.dp),
                            color = if (isActive) Color.White else TextMuted,
                            fontSize = 10.sp,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // --- 2. RENDER ITEMS ---
            if (filteredList.isEmpty()) {
                // The empty state shows whenever the filters leave nothing. That happens both when
                // customerEntries is empty and when the role or tab filter removes every entry.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Groups, contentDescription = null, modifier = Modifier.size(64.dp), tint = Color(0xFFCBD5E1))
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = "Belum Ada Data Customer",
                            color = TextDark,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "Tekan tombol 'Input Customer Baru' untuk mencatat pengunjung tanya-tanya maupun transaksi pembelian.",
                            color = TextMuted,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(horizontal = 32.dp)
                        )
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 80.dp)
                ) {
                    // Items are passed without a key, so each slot follows list position. Any
                    // state remembered inside a card must be keyed on that entry's own data, as
                    // the phone display below is.
                    items(filteredList) { entry ->
                        val isBuy = entry.entryType == CustomerEntryType.BELI
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = CardWhiteBg),
                            border = BorderStroke(1.dp, CardBorderLight)
                        ) {
                            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Header Row
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        text = entry.customerName,
                                        color = TextDark,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.ExtraBold
                                    )
                                    // The badge reads BELI in green for purchases, and TANYA in
                                    // blue for every other entry type.
                                    Surface(
                                        shape = RoundedCornerShape(4.dp),
                                        color = if (isBuy) SuccessGreen else PrimaryBlue
                                    ) {
                                        Text(
                                            text = if (isBuy) "BELI" else "TANYA",
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                            color = Color.White,
                                            fontSize = 8.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                    }
                                }

                                // Second row of the card, with the phone text on the left and the
                                // stored timestamp string on the right.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // PROMOTOR and HEADSTORE see only the first four characters
                                    // followed by six stars. For example, "081234567890" shows as
                                    // "0812******". A number of four characters or fewer is shown
                                    // in full. Every other role sees the whole number. Keyed on the
                                    // entry's number, so a reused slot shows its own entry's number.
                                    val displayWA by remember(entry.customerPhone, currentUser.role) {
                                        mutableStateOf(
                                            if (currentUser.role == UserRole.PROMOTOR || currentUser.role == UserRole.HEADSTORE) {
                                                if (entry.customerPhone.length > 4) {
                                                    val firstPart = entry.customerPhone.take(4)
                                                    "$firstPart******"
                                                } else {
                                                    entry.customerPhone
                                                }
                                            } else {
                                                entry.customerPhone
                                            }
                                        )
                                    }
                                    Text(
                                        text = "📱 WA: $displayWA",
                                        color = TextMuted,
                                        fontSize = 10.sp
                                    )
                                    // timestamp is shown exactly as stored. Entries created on
                                    // this screen hold the text produced by timeFormat.
                                    Text(
                                        text = entry.timestamp,
                                        color = TextMuted,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }

                                HorizontalDivider(color = CardBorderLight, thickness = 1.dp, modifier = Modifier.padding(vertical = 3.dp))

                                // Purchase cards show the payment method, the leasing partner and
                                // the price. Every other entry type shows only the reason.
                                if (isBuy) {
                                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                            Text("Metode Bayar:", color = TextMuted, fontSize = 10.sp)
                                            // A null paymentType is shown as "-".
                                            Text(entry.paymentType?.displayName ?: "-", color = TextDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                        }
                                        // The leasing row appears only for KREDIT purchases. Cash
                                        // purchases have an empty leasingName.
                                        if (entry.paymentType == PaymentType.KREDIT) {
                                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                                Text("Lembaga Leasing:", color = TextMuted, fontSize = 10.sp)
                                                Text(entry.leasingName.orEmpty(), color = TextDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                            }
                                        }
                                        // The price row appears only when the price is above zero,
                                        // and a null price counts as zero. A purchase saved with
                                        // price text that held no digits is stored as 0, so its
                                        // card has no price row.
                                        if ((entry.purchasePrice ?: 0L) > 0) {
                                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                                Text("Nominal Beli:", color = TextMuted, fontSize = 10.sp)
                                                Text(rupiahFormatter.format(entry.purchasePrice), color = SuccessGreen, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                                            }
                                        }
                                    }
                                } else {
                                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                        Column {
                                            Text("Tujuan / Keperluan:", color = TextMuted, fontSize = 10.sp)
                                            Spacer(Modifier.height(2.dp))
                                            // A null reason and a blank reason both display as
                                            // "-".
                                            Text(entry.reason.orEmpty().ifBlank { "-" }, color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }

                                HorizontalDivider(color = CardBorderLight, thickness = 1.dp, modifier = Modifier.padding(vertical = 3.dp))

                                // Action Row
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The same two roles whose numbers are masked get this notice
                                    // instead of the follow-up button. All other roles see the
                                    // full number and can start a chat.
                                    if (currentUser.role == UserRole.PROMOTOR || currentUser.role == UserRole.HEADSTORE) {
                                        Text(
                                            text = "Lihat nomor WA hanya dapat dilakukan oleh Owner/Super Admin.",
                                            color = TextMuted,
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    } else {
                                        // Passes the stored number, not displayWA, so openWhatsApp
                                        // receives the unmasked value to normalize.
                                        Button(
                                            onClick = {
                                                openWhatsApp(currentUser, context, entry.customerPhone, entry.customerName)
                                            },
                                            colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen)
                                        ) {
                                            Text("📞 Follow-up WA", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }

                                    // Copy is available to every role. The handler builds a
                                    // plain-text summary, puts it on the system clipboard under
                                    // the label CustomerLog, and confirms with a toast. The part
                                    // after the type line depends on isBuy. Leasing and price
                                    // lines are added under the same conditions as the card rows,
                                    // and enquiries get the reason instead.
                                    OutlinedButton(
                                        onClick = {
                                            // Copy to clipboard
                                            val copyPhone = if ((currentUser.role == UserRole.PROMOTOR || currentUser.role == UserRole.HEADSTORE) && entry.customerPhone.length > 4) {
                                                "${entry.customerPhone.take(4)}******"
                                            } else {
                                                // The number is left unmasked for roles other than
                                                // PROMOTOR and HEADSTORE, and for numbers of four
                                                // characters or fewer, the same cases the card shows
                                                // in full. This rule is written separately from
                                                // displayWA, so both places must be changed together
                                                // to keep the copied text from revealing more than
                                                // the card.
                                                entry.customerPhone
                                            }
                                            val fullData = "Taggal: ${entry.timestamp}\n" +
                                                    "Promotor: ${entry.promotorName}\n" +
                                                    "Customer: ${entry.customerName}\n" +
                                                    "Phone: $copyPhone\n" +
                                                    "Tipe: ${entry.entryType}\n" +
                                                    if (isBuy) {
                                                        "Metode Bayar: ${entry.paymentType?.displayName ?: "-"}\n" +
                                                                (if (entry.paymentType == PaymentType.KREDIT) "Leasing: ${entry.leasingName}\n" else "") +
                                                                (if ((entry.purchasePrice ?: 0L) > 0) "Harga Beli: ${rupiahFormatter.format(entry.purchasePrice)}\n" else "")
                                                    } else {
                                                        "Keperluan / Tujuan Tanya: ${entry.reason}\n"
                                                    }

                                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            clipboard.setPrimaryClip(ClipData.newPlainText("CustomerLog", fullData))
                                            Toast.makeText(context, "Detail customer berhasil disalin!", Toast.LENGTH_SHORT).show()
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                        border = BorderStroke(1.dp, CardBorderLight)
                                    ) {
                                        Icon(Icons.Default.ContentCopy, contentDescription = null, tint = roleColor, modifier = Modifier.size(10.dp))
                                        Spacer(Modifier.width(4.dp))
                                        Text("Salin Detail", color = TextDark, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // --- 3. DIALOG FOR INPUT FORM ---
    if (showAddDialog) {
        // Declared inside the if, so the menu's open state is discarded when the dialog closes,
        // and the dropdown always starts collapsed when the dialog opens again.
        var leasingDropdownExpanded by remember { mutableStateOf(false) }

        // Tapping outside or pressing Batal only hides the dialog. Typed values stay in state
        // until the next open or a successful save clears them.
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(Icons.Default.PersonAdd, contentDescription = null, tint = roleColor)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Input Data Customer", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Category Toggle Buttons
                    Text("Pilih Kategori Customer:", color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The two surfaces set formEntryType. That value decides whether the reason
                    // field or the payment, leasing and price fields appear below, and which
                    // checks the save handler runs.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val isTanyaSelected = formEntryType == CustomerEntryType.TANYA_TANYA
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { formEntryType = CustomerEntryType.TANYA_TANYA },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isTanyaSelected) PrimaryBlue else Color(0xFFF1F5F9),
                            border = BorderStroke(1.dp, if (isTanyaSelected) PrimaryBlue else CardBorderLight)
                        ) {
                            Text(
                                text = "Tanya-Tanya",
                                modifier = Modifier.padding(vertical = 8.dp),
                                color = if (isTanyaSelected) Color.White else TextMuted,
                                fontSize = 10.sp,
                                fontWeight = if (isTanyaSelected) FontWeight.Bold else FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }

                        val isBeliSelected = formEntryType == CustomerEntryType.BELI
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { formEntryType = CustomerEntryType.BELI },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isBeliSelected) SuccessGreen else Color(0xFFF1F5F9),
                            border = BorderStroke(1.dp, if (isBeliSelected) SuccessGreen else CardBorderLight)
                        ) {
                            Text(
                                text = "Beli",
                                modifier = Modifier.padding(vertical = 8.dp),
                                color = if (isBeliSelected) Color.White else TextMuted,
                                fontSize = 10.sp,
                                fontWeight = if (isBeliSelected) FontWeight.Bold else FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    // Fields
                    OutlinedTextField(
                        value = custNameInput,
                        onValueChange = { custNameInput = it },
                        label = { Text("Nama Customer") },
                        placeholder = { Text("Nama lengkap customer") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Any text is accepted in this field. On save it is only trimmed, and it is
                    // reduced to digits only later, when openWhatsApp builds the chat link.
                    OutlinedTextField(
                        value = custPhoneInput,
                        onValueChange = { custPhoneInput = it },
                        label = { Text("No. WhatsApp") },
                        placeholder = { Text("08xxxxxxxxxx") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Switching category hides this field but keeps reasonInput. The save handler
                    // stores an empty reason unless the category is TANYA_TANYA.
                    if (formEntryType == CustomerEntryType.TANYA_TANYA) {
                        OutlinedTextField(
                            value = reasonInput,
                            onValueChange = { reasonInput = it },
                            label = { Text("Keperluan") },
                            placeholder = { Text("Produk yang ditanyakan") },
                            maxLines = 3,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Purchase fields also keep their values when the category switches to
                    // Tanya-Tanya. For a non-BELI entry, the leasing name is saved as empty and
                    // the price as 0, but the payment option is still saved.
                    if (formEntryType == CustomerEntryType.BELI) {
                        // Payment Types
                        Text("Metode Pembayaran:", color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        // The two surfaces work as a single-choice toggle for paymentTypeInput,
                        // and the chosen one is filled with the role color.
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { paymentTypeInput = PaymentType.CASH },
                                shape = RoundedCornerShape(8.dp),
                                color = if (paymentTypeInput == PaymentType.CASH) roleColor else Color(0xFFF1F5F9)
                            ) {
                                Text(
                                    text = "Cash",
                                    modifier = Modifier.padding(vertical = 8.dp),
                                    color = if (paymentTypeInput == PaymentType.CASH) Color.White else TextMuted,
                                    fontSize = 10.sp,
                                    textAlign = TextAlign.Center,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { paymentTypeInput = PaymentType.KREDIT },
                                shape = RoundedCornerShape(8.dp),
                                color = if (paymentTypeInput == PaymentType.KREDIT) roleColor else Color(0xFFF1F5F9)
                            ) {
                                Text(
                                    text = "Kredit",
                                    modifier = Modifier.padding(vertical = 8.dp),
                                    color = if (paymentTypeInput == PaymentType.KREDIT) Color.White else TextMuted,
                                    fontSize = 10.sp,
                                    textAlign = TextAlign.Center,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Leasing if Kredit
                        if (paymentTypeInput == PaymentType.KREDIT) {
                            Text("Pilih Lembaga Leasing:", color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            // The Box is the dropdown's parent, so the menu is positioned relative
                            // to the leasing button.
                            Box(contentAlignment = Alignment.TopStart) {
                                OutlinedButton(
                                    onClick = { leasingDropdownExpanded = true },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp)
                                ) {
                                    Text(selectedLeasingInput)
                                }
                                // The button above opens the menu. Picking a partner or tapping
                                // outside closes it.
                                DropdownMenu(
                                    expanded = leasingDropdownExpanded,
                                    onDismissRequest = { leasingDropdownExpanded = false }
                                ) {
                                    // Every partner string in LeasingPartners.LIST becomes a menu
                                    // item. Choosing one stores it in selectedLeasingInput, which
                                    // the button label shows and the save handler uses for KREDIT
                                    // purchases.
                                    LeasingPartners.LIST.forEach { partner ->
                                        DropdownMenuItem(
                                            text = { Text(partner) },
                                            onClick = {
                                                selectedLeasingInput = partner
                                                leasingDropdownExpanded = false
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        // The Number keyboard type only suggests digits and does not enforce them.
                        // On save every non-digit is stripped, so "1.500.000" is stored as
                        // 1500000.
                        OutlinedTextField(
                            value = purchasePriceInput,
                            onValueChange = { purchasePriceInput = it },
                            label = { Text("Harga Beli") },
                            placeholder = { Text("Contoh: 1500000") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Shown only while formErrorMessage is non-null. It is cleared when a save
                    // passes every check or when the dialog is opened again.
                    formErrorMessage?.let { message ->
                        Text(message, color = DangerRed, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (custNameInput.isBlank()) {
                            // The checks run in order and stop at the first failure, so only one
                            // message shows at a time. After all checks pass, the entry gets the
                            // current user's id, name and store plus the trimmed inputs. Reason is
                            // kept only for TANYA_TANYA. The leasing partner is kept only for BELI
                            // paid by KREDIT. timestamp is the formatted display time. The fields
                            // are then cleared and the dialog closes.
                            formErrorMessage = "Nama customer tidak boleh kosong!"
                            // return@Button ends the click handler early, so the dialog stays open
                            // with the error message showing.
                            return@Button
                        }
                        if (custPhoneInput.isBlank()) {
                            // isBlank treats whitespace-only text as empty, so "   " fails here
                            // the same way "" does.
                            formErrorMessage = "Nomor WhatsApp tidak boleh kosong!"
                            return@Button
                        }
                        if (formEntryType == CustomerEntryType.TANYA_TANYA && reasonInput.isBlank()) {
                            // Checked only for TANYA_TANYA entries, so a purchase can be saved
                            // with no reason.
                            formErrorMessage = "Alasan / Keperluan customer tanya-tanya harus diisi!"
                            return@Button
                        }
                        if (formEntryType == CustomerEntryType.BELI && purchasePriceInput.isBlank()) {
                            // Only blankness is checked here. Text with no digits, such as "abc",
                            // passes and is stored as price 0, and so is a digit string too long
                            // for a Long, because toLongOrNull then returns null.
                            formErrorMessage = "Nominal harga pembelian customer harus diisi!"
                            return@Button
                        }

                        formErrorMessage = null

                        onAddCustomerEntry(
                            PromotorCustomerEntry(
                                id = "CUST-${System.currentTimeMillis()}",
                                promotorId = currentUser.id,
                                promotorName = currentUser.name,
                                storeId = currentUser.storeId,
                                storeName = currentUser.storeName,
                                customerName = custNameInput.trim(),
                                customerPhone = custPhoneInput.trim(),
                                entryType = formEntryType,
                                reason = if (formEntryType == CustomerEntryType.TANYA_TANYA) reasonInput.trim() else "",
                                paymentType = paymentTypeInput,
                                leasingName = if (formEntryType == CustomerEntryType.BELI && paymentTypeInput == PaymentType.KREDIT) selectedLeasingInput else "",
                                purchasePrice = if (formEntryType == CustomerEntryType.BELI) purchasePriceInput.replace(Regex("[^0-9]"), "").toLongOrNull() ?: 0L else 0L,
                                timestamp = timeFormat.format(Date())
                            )
                        )

                        // Reset Form
                        custNameInput = ""
                        custPhoneInput = ""
                        reasonInput = ""
                        purchasePriceInput = ""
                        paymentTypeInput = PaymentType.CASH
                        selectedLeasingInput = LeasingPartners.LIST.first()

                        showAddDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = roleColor)
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }) {
                    // Closes the dialog without saving and without clearing the inputs.
                    Text("Batal")
                }
            }
        )
    }
}

/**
 * Opens a chat on the given number with a prefilled thank-you message that names the user's store.
 * It does this by starting an ACTION_VIEW intent for an https send link, which the system routes
 * to whatever can handle it.
 */
private fun openWhatsApp(user: User, context: Context, phone: String, name: String) {
    // Keeps only the digits. "+62 812-34" becomes "6281234", and a number with no digits becomes
    // "".
    val sanitized = phone.filter { it.isDigit() }
    // Makes the number start with 62. A leading 0 is replaced by 62, a leading 62 is kept, and
    // anything else gets 62 in front. Examples: "0812" gives "62812", "62812" stays the same,
    // "812" gives "62812", and "" gives "62".
    val localized = if (sanitized.startsWith("0")) "62${sanitized.substring(1)}" else if (sanitized.startsWith("62")) sanitized else "62$sanitized"
    // A null storeName falls back to a fixed store name. The customer name is inserted exactly as
    // stored, without trimming.
    val followUpMsg = "Halo Kak $name, terima kasih telah berkunjung ke toko kami di ${user.storeName ?: "Toko Sentosa"}. Apakah ada produk yang bisa kami bantu informasikan lagi?"
    // URLEncoder applies form encoding, so spaces become "+" and characters such as "?" and ","
    // are percent-encoded, which keeps the message inside the text parameter.
    val msgEncoded = URLEncoder.encode(followUpMsg, "UTF-8")
    // The normalized number and the encoded message become the phone and text query parameters of
    // the send link.
    val url = "https://api.whatsapp.com/send?phone=$localized&text=$msgEncoded"
    try {
        // Uri.parse plus ACTION_VIEW lets the system pick the app that opens the link. Any
        // exception thrown here is caught just below.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        // Any exception from startActivity, for example when no activity can open the link, ends
        // here with a toast instead of a crash.
        Toast.makeText(context, "Aplikasi WhatsApp tidak ditemukan", Toast.LENGTH_SHORT).show()
    }
}
