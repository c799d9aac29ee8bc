/*
 * Shows and edits per-store stock for the signed-in user, and hands every change back through
 * onSaveStocks instead of changing anything itself. StockManagementScreen builds a view that
 * depends on the role. Promotors see only their own store, plus a daily report button that unlocks
 * from hour 20 of the trusted clock. Kasir and admin users get store filter chips, an add button,
 * and price, deduct and restock controls on each item. Local remembered state holds the filter,
 * the search text and which dialog is open. Each dialog builds a new full list from storeStocks,
 * passes it with a status message to onSaveStocks, then clears its own state. nowLabel supplies
 * the timestamp for the report message.
 */
package com.lannotro.staffcontrol.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.util.TrustedTimeManager
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max

/**
 * Stateless towards its data: storeStocks is only read, and every edit, add or report calls
 * onSaveStocks with a complete replacement list and a human-readable message. The caller must feed
 * the saved list back in as storeStocks for the screen to show the change. Any role other than
 * PROMOTOR, KASIR or ADMIN gets the manager title and the store chips, but no add, edit or
 * quantity buttons and no report card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockManagementScreen(
    currentUser: User,
    stores: List<Store>,
    storeStocks: List<StoreStockItem>,
    onSaveStocks: (List<StoreStockItem>, String?) -> Unit,
    onBack: () -> Unit
) {
    // The context is only used to show Toast messages when dialog input is rejected.
    val context = LocalContext.current
    // These two flags drive the whole layout: isPromotor locks the store and shows the report
    // card, and isKasirOrAdmin unlocks every editing control.
    val isPromotor = currentUser.role == UserRole.PROMOTOR
    val isKasirOrAdmin = currentUser.role == UserRole.KASIR || currentUser.role == UserRole.ADMIN
    // The role's badge colour tints the top bar, the add button and the total value figure, so
    // each role sees its own accent.
    val themeColor = Color(currentUser.role.badgeColorHex)

    // Indonesian grouping puts dots between thousands, so 1500000 is shown as 1.500.000. The
    // formatter is remembered so it is built once rather than on every recomposition.
    val idrFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Falls back step by step: a non-blank storeName on the user, then the store whose id matches
    // storeId, then the first store in the list, then the fixed name. For example, with a blank
    // storeName and a storeId that matches nothing, the first store's name is used.
    val userStoreName = remember(currentUser, stores) {
        currentUser.storeName?.takeIf { it.isNotBlank() }
            ?: stores.find { it.id == currentUser.storeId }?.name
            ?: stores.firstOrNull()?.name
            ?: "Toko Pusat"
    }

    // Merges the user's store, every known store name and every store named on a stock row. Each
    // name is trimmed, blanks are dropped and exact duplicates removed, keeping first-seen order.
    // Duplicates are removed case-sensitively, so names that differ only in case both appear as
    // chips, even though the list filter below compares them ignoring case.
    val storeOptions = remember(stores, storeStocks, userStoreName) {
        (listOf(userStoreName) + stores.map { it.name } + storeStocks.map { it.storeName })
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

    // "ALL" is a sentinel meaning no store filter. A promotor starts on their own store, and for
    // them this value is never used by the list filter.
    var storeFilter by remember { mutableStateOf(if (isPromotor) userStoreName else "ALL") }
    var searchQuery by remember { mutableStateOf("") }

    // Upload window opens at 20:00 based on the trusted clock
    val currentHour = remember { java.util.Calendar.getInstance().apply { time = TrustedTimeManager.getTrustedCurrentDate() }.get(java.util.Calendar.HOUR_OF_DAY) }
    // Hours 20 to 23 open the window and hours 0 to 19 keep it closed. The hour is remembered
    // without keys, so it is read once when the screen enters composition and is not rechecked
    // while the screen stays shown.
    val isUploadWindowOpen = currentHour >= 20

    // The add dialog's fields are held as raw text. The same defaults (Umum, 10, 3, 0) are written
    // again by the add button and after a successful add, so each new dialog starts from them.
    var showAddDialog by remember { mutableStateOf(false) }
    var inStore by remember { mutableStateOf(userStoreName) }
    var inName by remember { mutableStateOf("") }
    var inSku by remember { mutableStateOf("") }
    var inCat by remember { mutableStateOf("Umum") }
    var inQty by remember { mutableStateOf("10") }
    var inMin by remember { mutableStateOf("3") }
    var inPrice by remember { mutableStateOf("0") }

    // A non-null item here opens the price dialog for that item. The dialog closes by setting this
    // back to null, so at most one price edit is open at a time.
    var editingPriceItem by remember { mutableStateOf<StoreStockItem?>(null) }
    var editPriceInput by remember { mutableStateOf("") }
    // Deduct and restock follow the same pattern as the price edit. The input text is reset to "1"
    // each time a minus or plus button picks an item.
    var deductingItem by remember { mutableStateOf<StoreStockItem?>(null) }
    var deductQtyInput by remember { mutableStateOf("1") }
    var addingQtyItem by remember { mutableStateOf<StoreStockItem?>(null) }
    var addQtyInput by remember { mutableStateOf("1") }

    // Recomputed only when one of its keys changes. Promotors are matched to their own store
    // regardless of storeFilter, while other roles accept every row on "ALL" or rows whose store
    // equals the filter ignoring case.
    val displayedStocks = remember(storeStocks, storeFilter, searchQuery, isPromotor, userStoreName) {
        storeStocks.filter { item ->
            val matchesStore = if (isPromotor) item.storeName.equals(userStoreName, ignoreCase = true) else (storeFilter == "ALL" || item.storeName.equals(storeFilter, ignoreCase = true))
            // The search is a case-insensitive substring match on name, SKU or category. A blank
            // query matches every row, so typing "abc" keeps any row containing abc in any of
            // those three fields.
            val matchesSearch = searchQuery.isBlank() || item.name.contains(searchQuery, ignoreCase = true) || item.sku.contains(searchQuery, ignoreCase = true) || item.category.contains(searchQuery, ignoreCase = true)
            matchesStore && matchesSearch
        }
    }

    // Both totals cover only the rows currently shown, so they change with the store chip and the
    // search text.
    val totalStockUnits = displayedStocks.sumOf { it.qty }
    // Quantity is widened to Long before multiplying by price so large stock values do not
    // overflow Int. For example, 4 units at 25000 add 100000 to the total.
    val totalStockValue = displayedStocks.sumOf { it.qty.toLong() * it.price }

    // The body stacks the report card (promotors only), the summary cards, the search field, the
    // store chips (non-promotors only) and then the list or the empty message.
    Scaffold(
        containerColor = com.lannotro.staffcontrol.ui.theme.surfaceBg,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // The subtitle always shows the user's resolved store, even when a
                        // non-promotor is filtering another store.
                        Text(if (isPromotor) "Stok Toko Saya" else "Manajemen Stok Barang", color = Color.White, fontWeight = FontWeight.Bold)
                        Text(userStoreName, color = Color.White.copy(0.7f), fontSize = 11.sp)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Kembali", tint = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = themeColor, titleContentColor = Color.White)
            )
        },
        floatingActionButton = {
            if (isKasirOrAdmin) {
                // Before opening the dialog, the add button prefills the store with the currently
                // filtered store, or with the user's own store when the filter is "ALL", and
                // restores the default field values.
                ExtendedFloatingActionButton(
                    onClick = {
                        inStore = if (storeFilter == "ALL") userStoreName else storeFilter
                        inName = ""
                        inSku = ""
                        inCat = "Umum"
                        inQty = "10"
                        inMin = "3"
                        inPrice = "0"
                        showAddDialog = true
                    },
                    containerColor = themeColor,
                    contentColor = Color.White,
                    icon = { Icon(Icons.Default.Add, "Tambah", tint = Color.White) },
                    text = { Text("Tambah", color = Color.White, fontWeight = FontWeight.SemiBold) }
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The border and text of the report card turn green once the window is open and amber
            // before 20:00.
            if (isPromotor) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(if (isUploadWindowOpen) 0xFFECFDF5 else 0xFFFFFBEB)),
                    border = BorderStroke(1.dp, Color(if (isUploadWindowOpen) 0xFF10B981 else 0xFFF59E0B))
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            if (isUploadWindowOpen) "Pengiriman laporan stok harian sudah dibuka." else "Pengiriman laporan stok harian dibuka mulai pukul 20:00.",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color(if (isUploadWindowOpen) 0xFF10B981 else 0xFFF59E0B)
                        )
                        // Sends the full storeStocks list unchanged; only the message is specific
                        // to the promotor's store. For example, with 12 rows for their store, the
                        // message reads "Laporan stok 12 item", followed by the store name and the
                        // nowLabel time. The button stays disabled until isUploadWindowOpen is
                        // true.
                        Button(
                            onClick = {
                                val ownStocks = storeStocks.filter { it.storeName.equals(userStoreName, ignoreCase = true) }
                                onSaveStocks(storeStocks, "Laporan stok ${ownStocks.size} item $userStoreName dikirim ${nowLabel()}")
                            },
                            enabled = isUploadWindowOpen
                        ) { Text("Kirim Laporan Stok", fontSize = 11.sp) }
                    }
                }
            }

            // REKAP RINGKASAN STOK
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The left card counts rows and units among the displayed stock.
                androidx.compose.material3.Card(
                    modifier = Modifier.weight(1f),
                    colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = Color.White),
                    border = androidx.compose.foundation.BorderStroke(1.dp, com.lannotro.staffcontrol.ui.theme.cardBorderLight)
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("TOTAL ITEM UNIK", fontSize = 8.sp, fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                        Spacer(Modifier.height(2.dp))
                        // Counts displayed rows, not distinct SKU strings, so the same SKU stocked
                        // in two stores counts twice under "ALL".
                        Text("${displayedStocks.size} SKU", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF2563EB))
                        Text("$totalStockUnits Pcs", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFF10B981))
                    }
                }
                // The right card shows the summed value of price times quantity for the displayed
                // rows.
                androidx.compose.material3.Card(
                    modifier = Modifier.weight(1f),
                    colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = Color.White),
                    border = androidx.compose.foundation.BorderStroke(1.dp, com.lannotro.staffcontrol.ui.theme.cardBorderLight)
                ) {
                    Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.End) {
                        Text("NILAI ASET (HPP+PROFIT)", fontSize = 8.sp, fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                        Spacer(Modifier.height(2.dp))
                        // With totalStockValue at 1250000, this reads "Rp 1.250.000".
                        Text("Rp ${idrFormat.format(totalStockValue)}", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = themeColor, textAlign = androidx.compose.ui.text.style.TextAlign.End)
                    }
                }
            }

            // PENCARIAN
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = { Text("Cari barang, SKU, atau kategori...", fontSize = 11.sp) },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )

            // Promotors stay on their own store; the other roles pick one of storeOptions or all.
            if (!isPromotor) {
                // The row scrolls sideways so that many store names fit. "ALL" is always the first
                // chip, and a chip is marked selected only when its text equals storeFilter
                // exactly.
                Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    (listOf("ALL") + storeOptions).forEach { option ->
                        FilterChip(
                            selected = storeFilter == option,
                            onClick = { storeFilter = option },
                            label = { Text(if (option == "ALL") "Semua Toko" else option, fontSize = 10.sp) }
                        )
                    }
                }
            }

            // Shown both when there is no stock at all and when the store filter or the search
            // leaves nothing to display.
            if (displayedStocks.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Belum ada data stok barang untuk toko ini.", fontSize = 13.sp, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                }
            } else {
                // weight(1f) lets the list take the remaining height below the fixed header parts.
                // The 80dp bottom padding lets the last card scroll clear of the floating add
                // button.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(displayedStocks) { item ->
                        androidx.compose.material3.Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = Color.White),
                            border = androidx.compose.foundation.BorderStroke(1.dp, com.lannotro.staffcontrol.ui.theme.cardBorderLight)
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        // Long names are cut to one line with an ellipsis so the
                                        // status badge keeps its place on the right.
                                        Text(item.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.darkGrey, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                        Text("SKU: ${item.sku} • ${item.category}", fontSize = 10.sp, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                                    }
                                    // An item is flagged low when qty is at or below its minStock,
                                    // or 3 or less whatever its own minStock is. With minStock 1
                                    // and qty 2, the badge still shows low.
                                    val isLow = item.qty <= item.minStock || item.qty <= 3
                                    // The badge colours and label both follow isLow, red for low
                                    // and green otherwise.
                                    Surface(
                                        shape = CircleShape,
                                        color = if (isLow) Color(0xFFFFEBEE) else Color(0xFFE8F5E9)
                                    ) {
                                        Text(
                                            if (isLow) "⚠️ STOK MENIPIS" else "✅ AMAN",
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                            fontSize = 7.sp,
                                            fontWeight = FontWeight.Bold,
                                            color = if (isLow) Color(0xFFD32F2F) else Color(0xFF2E7D32)
                                        )
                                    }
                                }
                                androidx.compose.material3.HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = com.lannotro.staffcontrol.ui.theme.cardBorderLight)
                                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text("Harga Jual:", fontSize = 9.sp, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                                        Row(verticalAlignment = Alignment.Bottom) {
                                            // Shows the stored selling price. Only kasir and admin
                                            // users see the "(Ubah)" link next to it.
                                            Text("Rp ${idrFormat.format(item.price)}", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2563EB))
                                            if (isKasirOrAdmin) {
                                                Spacer(Modifier.width(4.dp))
                                                // Opens the price dialog for this row and prefills
                                                // it with the current price as plain digits, without
                                                // thousands dots, so the text parses back with
                                                // toLongOrNull.
                                                Text("(Ubah)", fontSize = 9.sp, color = Color(0xFFFF9800), fontWeight = FontWeight.Bold, modifier = Modifier.clickable { 
                                                    editingPriceItem = item
                                                    editPriceInput = item.price.toString()
                                                })
                                            }
                                        }
                                    }
                                    Column(horizontalAlignment = Alignment.End) {
                                        Text("Total Modal Stok:", fontSize = 9.sp, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                                        // The value for each row uses the same price times
                                        // quantity rule as the summary total. For example, 7 units
                                        // at 15000 show Rp 105.000.
                                        Text("Rp ${idrFormat.format(item.price * item.qty.toLong())}", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFF10B981))
                                    }
                                }
                                Spacer(Modifier.height(4.dp))
                                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Text("Stok:", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                    if (isKasirOrAdmin) {
                                        // The minus button opens the deduct dialog for this row
                                        // and resets its input to "1".
                                        OutlinedButton(
                                            onClick = { deductingItem = item; deductQtyInput = "1" },
                                            modifier = Modifier.padding(horizontal = 4.dp).height(24.dp),
                                            contentPadding = PaddingValues(0.dp),
                                            shape = CircleShape,
                                            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFD32F2F))
                                        ) { Text("-", fontSize = 10.sp, color = Color(0xFFD32F2F), fontWeight = FontWeight.ExtraBold, modifier = Modifier.width(20.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center) }
                                    } else {
                                        // For roles without buttons, a blank Text of the same
                                        // width and padding takes the button's place, so the
                                        // quantity stays at the same spot as for kasir and admin
                                        // users.
                                        Text(" ", modifier = Modifier.padding(horizontal = 4.dp).width(20.dp))
                                    }
                                    // This red colouring checks only qty of 3 or less and ignores
                                    // minStock. With minStock 5 and qty 4, the badge reads low,
                                    // but the number stays dark grey.
                                    Text("${item.qty} Unit", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = if (item.qty <= 3) Color(0xFFD32F2F) else com.lannotro.staffcontrol.ui.theme.darkGrey)
                                    if (isKasirOrAdmin) {
                                        // The plus button opens the restock dialog for this row
                                        // and resets its input to "1".
                                        OutlinedButton(
                                            onClick = { addingQtyItem = item; addQtyInput = "1" },
                                            modifier = Modifier.padding(horizontal = 4.dp).height(24.dp),
                                            contentPadding = PaddingValues(0.dp),
                                            shape = CircleShape,
                                            border = androidx.compose.foundation.BorderStroke(1.dp, com.lannotro.staffcontrol.ui.theme.greenCompleted)
                                        ) { Text("+", fontSize = 10.sp, color = com.lannotro.staffcontrol.ui.theme.greenCompleted, fontWeight = FontWeight.ExtraBold, modifier = Modifier.width(20.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center) }
                                    } else {
                                        Text(" ", modifier = Modifier.padding(horizontal = 4.dp).width(20.dp))
                                    }
                                    // The weighted spacer pushes the minimum-stock label to the
                                    // right edge.
                                    Spacer(Modifier.weight(1f))
                                    Text("Min. Batas: ${item.minStock}", fontSize = 8.sp, color = com.lannotro.staffcontrol.ui.theme.textMuted)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The confirm button needs a non-blank name, or it shows a Toast and leaves the dialog open.
    // Quantity and minimum fall back to 0 when they cannot be parsed as Int, and the price falls
    // back to 0 when it cannot be parsed as Long. The id is "stk_" followed by the current
    // milliseconds. A blank SKU becomes "SKU-" plus the last four digits of the milliseconds, so a
    // time ending in 5678 gives SKU-5678. A blank store becomes userStoreName and a blank category
    // becomes Umum. The new item is appended to the end of storeStocks, saved, and the fields are
    // reset.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Tambah Barang", fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.darkGrey) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The store is free text and is not limited to storeOptions. Whatever is
                    // typed, once it is not blank, becomes the item's storeName and so creates a
                    // new chip the next time storeOptions is rebuilt.
                    OutlinedTextField(value = inStore, onValueChange = { inStore = it }, label = { Text("Gerai Toko", fontSize = 10.sp) }, singleLine = true)
                    OutlinedTextField(value = inName, onValueChange = { inName = it }, label = { Text("Nama Barang", fontSize = 10.sp) }, singleLine = true)
                    OutlinedTextField(value = inSku, onValueChange = { inSku = it }, label = { Text("SKU Barang", fontSize = 10.sp) }, singleLine = true)
                    OutlinedTextField(value = inCat, onValueChange = { inCat = it }, label = { Text("Kategori", fontSize = 10.sp) }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The number keyboard is only a hint for the input. The text is still
                        // parsed on confirm, so non-numeric input here becomes 0 rather than an
                        // error.
                        OutlinedTextField(value = inQty, onValueChange = { inQty = it }, label = { Text("Kuantitas", fontSize = 10.sp) }, modifier = Modifier.weight(1f), singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                        OutlinedTextField(value = inPrice, onValueChange = { inPrice = it }, label = { Text("Harga Jual (Rp)", fontSize = 10.sp) }, modifier = Modifier.weight(1f), singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                    }
                    OutlinedTextField(value = inMin, onValueChange = { inMin = it }, label = { Text("Min. Batas Stok", fontSize = 10.sp) }, singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (inName.isBlank()) {
                            // A blank name is the only input that blocks adding. Every other field
                            // falls back to a default instead.
                            Toast.makeText(context, "Nama barang wajib diisi!", Toast.LENGTH_SHORT).show()
                            // This return leaves only the onClick lambda, so nothing is saved and
                            // the dialog stays open for correction.
                            return@Button
                        }
                        val qtyInt = inQty.toIntOrNull() ?: 0
                        val minInt = inMin.toIntOrNull() ?: 0
                        val priceInt = inPrice.toLongOrNull() ?: 0L
                        val newItem = StoreStockItem(
                            id = "stk_" + System.currentTimeMillis(),
                            storeName = inStore.ifBlank { userStoreName },
                            sku = inSku.ifBlank { "SKU-${System.currentTimeMillis().toString().takeLast(4)}" },
                            name = inName,
                            category = inCat.ifBlank { "Umum" },
                            qty = qtyInt,
                            minStock = minInt,
                            price = priceInt
                        )
                        val updatedList = storeStocks + newItem
                        onSaveStocks(updatedList, "Berhasil menambahkan barang baru: $inName")
                        showAddDialog = false
                        inName = ""; inSku = ""; inCat = "Umum"; inQty = "10"; inMin = "3"; inPrice = "0"
                    }
                ) { Text("Tambah") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Batal") } }
        )
    }

    // The target is the row captured when "(Ubah)" was tapped. The update replaces the price only
    // on rows in the current storeStocks whose id equals the target's id, and copies every other
    // row unchanged.
    editingPriceItem?.let { target ->
        AlertDialog(
            onDismissRequest = { editingPriceItem = null },
            title = { Text("Ubah Harga Jual", fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.darkGrey) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The item name is shown so the user can confirm which row is being repriced.
                    Text(target.name, fontWeight = FontWeight.SemiBold)
                    OutlinedTextField(value = editPriceInput, onValueChange = { editPriceInput = it }, label = { Text("Harga Jual Baru (Rp)", fontSize = 10.sp) }, singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val priceInt = editPriceInput.toLongOrNull() ?: run {
                            // Unlike the add dialog, unparsable price text is rejected here
                            // instead of falling back to 0, and the dialog stays open.
                            Toast.makeText(context, "Harga jual harus berupa angka!", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val updated = storeStocks.map { if (it.id == target.id) it.copy(price = priceInt) else it }
                        onSaveStocks(updated, "Harga jual '${target.name}' diperbarui menjadi Rp ${idrFormat.format(priceInt)}")
                        editingPriceItem = null
                    }
                ) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { editingPriceItem = null }) { Text("Batal") } }
        )
    }

    // Valid input is 1 to target.qty, where target.qty is the quantity at the moment the minus
    // button was tapped. For example, with 5 in stock, entering 7, 0 or text shows "Jumlah harus 1
    // sampai 5!" and saves nothing. The save subtracts from the row's value in the current list
    // and clamps at 0, so the result is never negative even if that value has since dropped below
    // the number taken.
    deductingItem?.let { target ->
        AlertDialog(
            onDismissRequest = { deductingItem = null },
            title = { Text("Kurangi Stok", fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.redError) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The current quantity shown here is the captured snapshot, the same figure
                    // used as the upper limit in the check.
                    Text(target.name + " (Stok saat ini: " + target.qty + ")", fontWeight = FontWeight.SemiBold)
                    OutlinedTextField(value = deductQtyInput, onValueChange = { deductQtyInput = it }, label = { Text("Berapa Unit Terjual/Berkurang?", fontSize = 10.sp) }, singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val deductInt = deductQtyInput.toIntOrNull() ?: 0
                        if (deductInt <= 0 || deductInt > target.qty) {
                            // The limit shown in the Toast is the snapshot quantity, so it matches
                            // the check that just failed.
                            Toast.makeText(context, "Jumlah harus 1 sampai ${target.qty}!", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val updated = storeStocks.map { if (it.id == target.id) it.copy(qty = max(0, it.qty - deductInt)) else it }
                        onSaveStocks(updated, "Stok '${target.name}' terpotong $deductInt unit")
                        deductingItem = null
                    }
                ) { Text("Konfirmasi Penjualan") }
            },
            dismissButton = { TextButton(onClick = { deductingItem = null }) { Text("Batal") } }
        )
    }

    // Restock accepts any whole number of 1 or more, with no upper limit. For example, entering 4
    // on a row holding 6 saves 10. As with deducting, the addition is applied to the row with the
    // matching id in the current storeStocks, and the message records the amount added.
    addingQtyItem?.let { target ->
        AlertDialog(
            onDismissRequest = { addingQtyItem = null },
            title = { Text("Restok Barang", fontWeight = FontWeight.Bold, color = com.lannotro.staffcontrol.ui.theme.greenCompleted) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The quantity shown is the one captured when the plus button was tapped.
                    Text(target.name + " (Stok saat ini: " + target.qty + ")", fontWeight = FontWeight.SemiBold)
                    OutlinedTextField(value = addQtyInput, onValueChange = { addQtyInput = it }, label = { Text("Tambah Berapa Unit?", fontSize = 10.sp) }, singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val addInt = addQtyInput.toIntOrNull() ?: 0
                        if (addInt <= 0) {
                            // Zero, negative and unparsable input all fall back to or fail the
                            // check here, and the dialog stays open.
                            Toast.makeText(context, "Jumlah restok minimal 1!", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val updated = storeStocks.map { if (it.id == target.id) it.copy(qty = it.qty + addInt) else it }
                        onSaveStocks(updated, "Stok '${target.name}' ditambah +$addInt Unit")
                        addingQtyItem = null
                    }
                ) { Text("Konfirmasi Masuk Gudang") }
            },
            dismissButton = { TextButton(onClick = { addingQtyItem = null }) { Text("Batal") } }
        )
    }
}

/**
 * Formats the trusted current time as day/month/year with 24-hour hours and minutes, for example
 * 05/03/2024 21:07. A new formatter is created on each call, so no SimpleDateFormat instance is
 * shared between callers.
 */
internal fun nowLabel(): String =
    SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("id", "ID")).format(TrustedTimeManager.getTrustedCurrentDate())
