/*
 * Renders a store list screen in Compose and opens four dialogs from it: add a store, edit a
 * store's GPS point and radius, assign staff, and manage a store's promotor team. The composable
 * reads the stores and usersList it is given and sends every change out through the onAddStore,
 * onUpdateStore, onDeleteStore and onAssignStaffToStore callbacks. The caller must pass updated
 * lists back before the cards and dialogs show a change. Which users belong to which store is
 * worked out again on each composition by matching a user's storeId against the store id. Dialog
 * visibility, the target store and the text field contents live in remembered screen-level state;
 * each card button sets its target store before its show flag, and each dialog block checks both
 * before asserting the target non-null.
 */
package com.lannotro.staffcontrol.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.PinDrop
import androidx.compose.material.icons.filled.StoreMallDirectory
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.components.InteractiveDraggableMap
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted

/**
 * Takes no store or user data of its own; it only reads stores and usersList. onUpdateStore and
 * onDeleteStore default to empty lambdas, so a caller that leaves them out gets edit and delete
 * controls that change nothing. onAssignStaffToStore receives the user id, the target store id
 * (empty to unassign, as the promotor dialog does) and the user's role enum name as a string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreManagementScreen(
    currentUser: User,
    usersList: List<User>,
    stores: List<Store>,
    onAddStore: (Store) -> Unit,
    onUpdateStore: (Store) -> Unit = {},
    onDeleteStore: (String) -> Unit = {},
    onAssignStaffToStore: (userId: String, storeId: String, role: String) -> Unit,
    onBack: () -> Unit
) {
    // Read once during composition so that click handlers, which run outside composition, can
    // still show Toasts in the promotor dialog.
    val context = LocalContext.current
    
    // ROLE CHECKS
    val isSupervisor = currentUser.role == UserRole.SUPERVISOR
    // Each flag is an exact enum comparison true for one role only, so any other role, such as
    // HEADSTORE or PROMOTOR, gets none of the add, edit, delete or assign controls.
    val isOwner = currentUser.role == UserRole.ADMIN
    // Together with isOwner this also picks the top bar title; a supervisor passes the permission
    // checks but sees the other title.
    val isIT = currentUser.role == UserRole.IT
    
    // Area GPS mapping is ONLY enabled for IT, Owner, and Supervisor
    val canManageMappingArea = isIT || isOwner || isSupervisor
    // Permission to modify stores and their staff assignments
    val isSupervisorOrOwner = isIT || isOwner || isSupervisor

    // Add-store dialog state. All inputs are kept as raw strings and parsed only when the save
    // button is pressed, so half-typed or invalid numbers can sit in the fields.
    var showAddStoreDialog by remember { mutableStateOf(false) }
    var storeNameInput by remember { mutableStateOf("") }
    var storeAddressInput by remember { mutableStateOf("") }
    var storeLatInput by remember { mutableStateOf("") }
    var storeLngInput by remember { mutableStateOf("") }
    // Starts as 100 on first display. After a successful save it is cleared to an empty string,
    // and the save handler's fallback still reads that as 100.
    var storeRadiusInput by remember { mutableStateOf("100") }

    // Custom Dialog to modify/assign existing store GPS coordinates directly
    var showEditGpsDialog by remember { mutableStateOf(false) }
    // The store being edited. The edit dialog renders only while this is non-null and
    // showEditGpsDialog is true.
    var editingStore by remember { mutableStateOf<Store?>(null) }
    // Filled from the card's displayed values when the edit link is tapped, then overwritten by
    // map drags or by typing.
    var editLatInput by remember { mutableStateOf("") }
    var editLngInput by remember { mutableStateOf("") }
    var editRadiusInput by remember { mutableStateOf("100") }

    // Custom Assignment Dialog for store staff
    var showAssignDialog by remember { mutableStateOf(false) }
    // The store the staff dialog targets, set by the head store panel's button just before the
    // show flag.
    var selectedStoreForAssign by remember { mutableStateOf<Store?>(null) }
    // Held at screen level, so a pick survives closing the dialog and is shown again the next time
    // it opens, until another user is chosen.
    var selectedUserForAssign by remember { mutableStateOf<User?>(null) }

    // Custom Assignment Dialog for PROMOTOR (up to 10)
    var showPromotorAssignmentDialog by remember { mutableStateOf(false) }
    // Target of the promotor dialog. The card button sets selectedPromotorForAssign to null before
    // opening, so each opening starts with no pick.
    var selectedStoreForPromotor by remember { mutableStateOf<Store?>(null) }
    var selectedPromotorForAssign by remember { mutableStateOf<User?>(null) }

    val headstores = remember(usersList) {
        usersList.filter { it.role == UserRole.HEADSTORE }
    }
    
    val promotors = remember(usersList) {
        usersList.filter { it.role == UserRole.PROMOTOR }
    }

    // The Scaffold supplies the role-colored top bar. In the body column the banner and header
    // text keep their natural height, and the list or empty state takes the rest through
    // weight(1f).
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (isIT || isOwner) "Pusat Mapping Toko / Area" else "Modifikasi Area Toko",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp
                    )
                },
                navigationIcon = {
                    TextButton(
                        onClick = onBack
                    ) {
                        // Back navigation is left entirely to the caller through onBack.
                        Text("‹ Kembali", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                },
                actions = {
                    if (canManageMappingArea) {
                        // Only sets the flag. The dialog keeps whatever was typed before a cancel,
                        // because only a successful save clears the fields.
                        TextButton(onClick = { showAddStoreDialog = true }) {
                            Text("+ Tambah Toko", color = Color(0xFF86EFAC), fontWeight = FontWeight.ExtraBold)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(currentUser.role.badgeColorHex),
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = surfaceBg
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // BANNER
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF0FDF4)),
                border = BorderStroke(1.dp, Color(0xFFBBF7D0))
            ) {
                // A fixed banner with no state or actions.
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        "📍 Database Cabang / Toko Terintegrasi",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = textDark
                    )
                    Text(
                        "Asisten AI di modul administrasi & task list otomatis mengambil data koordinat fisik peta (Latitude, Longitude, Radius) dari tabel database di bawah ini.",
                        fontSize = 10.sp,
                        color = textMuted,
                        lineHeight = 14.sp
                    )
                }
            }

            // The count is stores.size, every store passed in, with no filtering by role or
            // assignment.
            Text(
                "DAFTAR OUTLET / CABANG (${stores.size})",
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                color = textMuted,
                letterSpacing = 0.6.sp
            )

            // Empty-state branch. The Box takes the remaining height through weight(1f), so the
            // icon and hint are centred in the free space instead of sitting at the top.
            if (stores.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Filled.StoreMallDirectory,
                            contentDescription = null,
                            modifier = Modifier.size(54.dp),
                            tint = textMuted
                        )
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "Belum Ada Toko Terdaftar",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = textDark
                        )
                        // The hint points at the top bar's add action, which only users passing
                        // canManageMappingArea can see.
                        Text(
                            "Klik ikon + di kanan atas untuk mendaftarkan cabang baru.",
                            fontSize = 12.sp,
                            color = textMuted
                        )
                    }
                }
            } else {
                // Composes only the visible cards. weight(1f) gives it the height left after the
                // banner and header, so it scrolls inside the screen.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so items are tracked by position. Each card's derived
                    // values are recomputed from store and usersList whenever the item recomposes.
                    items(stores) { store ->
                        val storeLat = store.latitude ?: -6.8898
                        // A missing coordinate falls back to a fixed default, the same pair the
                        // add and edit dialogs use. The card then shows that point and offers it
                        // for editing as if it were stored.
                        val storeLng = store.longitude ?: 109.6753
                        // radiusMeters is used directly with no fallback, and it also seeds the
                        // edit dialog's radius field.
                        val storeRad = store.radiusMeters

                        // The head store and the promotors are matched by storeId. find returns
                        // only the first head store assigned to the store.
                        val assignedHeadstore = usersList.find { it.role == UserRole.HEADSTORE && it.storeId == store.id }
                        
                        // Filter promotors assigned to this specific store
                        val assignedPromotorsForThisStore = usersList.filter { it.role == UserRole.PROMOTOR && it.storeId == store.id }
                        // Counted over all of usersList each time the card composes. With the cap
                        // below, 10 or more marks the team as full.
                        val assignedPromotorsCount = assignedPromotorsForThisStore.size
                        // This cap is repeated as maxPromotors in the promotor dialog and as a
                        // literal 10 in its quota warning, so all three must change together.
                        val maxPromotors = 10

                        // The border turns green when a head store is matched by storeId; with
                        // none it uses the default light border.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp)),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            border = BorderStroke(1.dp, if (assignedHeadstore != null) Color(0xFF6EE7B7) else cardBorderLight)
                        ) {
                            Column(modifier = Modifier
                                .fillMaxWidth()
                                .padding(14.dp)
                            ) {
                                // HEADER: Store Icon & Radius Badge
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // weight(1f, fill = false) lets the name and address shrink
                                    // before the radius badge is pushed out, without stretching
                                    // them when they are short.
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        modifier = Modifier.weight(1f, fill = false)
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .size(36.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color(0xFFF8FAFC))
                                                .border(1.dp, cardBorderLight, RoundedCornerShape(8.dp)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text("🏪", fontSize = 16.sp)
                                        }
                                        Column {
                                            // Name and address are shown as stored. Stores created
                                            // by the add dialog always have a non-blank address
                                            // because of its fallback text.
                                            Text(store.name, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
                                            Text("📍 ${store.address}", fontSize = 10.sp, color = textMuted)
                                        }
                                    }
                                    
                                    // Right-hand column holding the radius badge and, for
                                    // management roles, the delete link.
                                    Column(horizontalAlignment = Alignment.End) {
                                        // Shows the stored radius in meters; a store saved with
                                        // radius 150 reads RADIUS: 150m.
                                        Text(
                                            "RADIUS: ${storeRad}m",
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.ExtraBold,
                                            color = Color(0xFF065F46),
                                            modifier = Modifier
                                                .background(Color(0xFFECFDF5), RoundedCornerShape(4.dp))
                                                .padding(horizontal = 6.dp, vertical = 2.dp)
                                        )
                                        // A tap calls onDeleteStore with the store id at once,
                                        // with no confirmation step. The card only disappears once
                                        // the caller passes a stores list without it.
                                        if (isSupervisorOrOwner) {
                                            // The padding before clickable spaces the link from
                                            // the badge. The padding after it lies inside the
                                            // clickable area, so the touch target is slightly
                                            // larger than the text.
                                            Text(
                                                "⚠️ Hapus Toko",
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = dangerRed,
                                                modifier = Modifier
                                                    .padding(top = 6.dp)
                                                    .clickable { onDeleteStore(store.id) }
                                                    .padding(2.dp)
                                            )
                                        }
                                    }
                                }

                                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = cardBorderLight)

                                // COORDINATES ROW & Edit Link
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // The coordinate pair takes the free width so the edit link
                                    // keeps its natural size at the right.
                                    Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.SpaceAround) {
                                        Column {
                                            Text("LATITUDE:", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = textMuted)
                                            // Formatted to six decimals, so 1.5 shows as 1.500000.
                                            // String.format uses the default locale, so some
                                            // locales print a comma as the decimal separator.
                                            Text("%.6f".format(storeLat), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
                                        }
                                        Column {
                                            Text("LONGITUDE:", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = textMuted)
                                            Text("%.6f".format(storeLng), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
                                        }
                                    }
                                    if (isSupervisorOrOwner) {
                                        // Prefills the edit fields from the displayed values
                                        // rather than the raw store fields, so a store without
                                        // coordinates opens with the default pair as text.
                                        // editingStore is set before the show flag, so the dialog
                                        // never sees the flag without a store.
                                        TextButton(
                                            onClick = {
                                                editingStore = store
                                                editLatInput = storeLat.toString()
                                                editLngInput = storeLng.toString()
                                                editRadiusInput = storeRad.toString()
                                                showEditGpsDialog = true
                                            },
                                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                                        ) {
                                            Text("✏️ Ubah/Mapping GPS", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF2563EB))
                                        }
                                    }
                                }

                                // HEADSTORE / PIC SPECIFIC PANEL
                                Spacer(Modifier.height(10.dp))
                                // Head store panel. It shows the first matched head store's name,
                                // or a red unassigned label when none matches.
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp),
                                    color = Color(0xFFF8FAFC),
                                    border = BorderStroke(1.dp, cardBorderLight)
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Icon(Icons.Filled.AdminPanelSettings, contentDescription = null, tint = Color(0xFF2563EB), modifier = Modifier.size(18.dp))
                                            Column {
                                                Text("HEAD STORE / PIC:", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = textMuted)
                                                if (assignedHeadstore != null) {
                                                    Text(assignedHeadstore.name, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
                                                } else {
                                                    Text(" BELUM DITUGASKAN", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = dangerRed)
                                                }
                                            }
                                        }

                                        // Opens the general staff dialog for this store. The label
                                        // switches between assign and replace depending on whether
                                        // a head store was matched.
                                        if (isSupervisorOrOwner) {
                                            TextButton(
                                                onClick = {
                                                    selectedStoreForAssign = store
                                                    showAssignDialog = true
                                                },
                                                colors = ButtonDefaults.textButtonColors(containerColor = Color(0xFFDBEAFE)),
                                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                                            ) {
                                                // Only the label changes with the match; the dialog
                                                // it opens is the same in both cases.
                                                Text(if (assignedHeadstore == null) "Tugaskan PIC" else "🔁 Ganti PIC", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1E40AF))
                                            }
                                        }
                                    }
                                }

                                // PROMOTOR TEAM MANAGER PANEL
                                Spacer(Modifier.height(8.dp))
                                // Full means the count has reached the cap. A count above 10
                                // coming from outside data is treated the same as exactly 10.
                                val isPromotorTeamFull = assignedPromotorsCount >= maxPromotors
                                // The three when blocks pick background, text and border colors in
                                // the same case order: empty first, then full, then anything
                                // between. With the cap of 10, a count of 0 takes the first
                                // branch, 10 the second and 3 the third.
                                val promoBgColor = when {
                                    assignedPromotorsCount == 0 -> Color(0xFFFEF2F2)
                                    isPromotorTeamFull -> Color(0xFFFFFBEB)
                                    else -> Color(0xFFF0FDF4)
                                }
                                // Same case order as the background, so text and panel colors
                                // always come from the same branch.
                                val promoTextColor = when {
                                    assignedPromotorsCount == 0 -> Color(0xFF991B1B)
                                    isPromotorTeamFull -> Color(0xFFB45309)
                                    else -> Color(0xFF166534)
                                }
                                val promoBorderColor = when {
                                    assignedPromotorsCount == 0 -> Color(0xFFFECACA)
                                    isPromotorTeamFull -> Color(0xFFFDE68A)
                                    else -> Color(0xFFBBF7D0)
                                }

                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp),
                                    color = promoBgColor,
                                    border = BorderStroke(1.dp, promoBorderColor)
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Icon(Icons.Filled.AdminPanelSettings, contentDescription = null, tint = Color(0xFFD97706), modifier = Modifier.size(18.dp))
                                            Column {
                                                // Both the header and the counter use maxPromotors;
                                                // with 3 assigned the counter reads 3 / 10 followed
                                                // by the available status.
                                                Text("TIM PROMOTOR (MAX $maxPromotors):", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = textMuted)
                                                // The status suffix checks full, then empty, then
                                                // available, the same order as the color choice
                                                // above.
                                                Text("$assignedPromotorsCount / $maxPromotors ${if (isPromotorTeamFull) "✓ Penuh" else if (assignedPromotorsCount == 0) "⚠️ Kosong" else "Tersedia"}", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = promoTextColor)
                                            }
                                        }

                                        if (isSupervisorOrOwner) {
                                            // Clears any earlier promotor pick before opening, so
                                            // the dialog's assign button starts disabled.
                                            TextButton(
                                                onClick = {
                                                    selectedStoreForPromotor = store
                                                    selectedPromotorForAssign = null
                                                    showPromotorAssignmentDialog = true
                                                },
                                                colors = ButtonDefaults.textButtonColors(containerColor = Color(0xFFFEF3C7)),
                                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                                            ) {
                                                // The label depends only on whether the team is
                                                // empty; the same dialog opens either way.
                                                Text(if (assignedPromotorsCount == 0) "Tugaskan Tim" else "👥 Kelola Tim", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color(0xFF92400E))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Dialog: TAMBAH TOKO BARU
    if (showAddStoreDialog) {
        // Add dialog. Tapping outside or the cancel button only hides it; typed values stay in
        // state until a successful save clears them.
        AlertDialog(
            onDismissRequest = { showAddStoreDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        if (storeNameInput.isNotBlank()) {
                            // A blank name makes the save button do nothing and keeps the dialog
                            // open. Each number falls back on its own: text that does not parse as
                            // a Double, such as abc or an empty field, yields the default
                            // coordinate, so a store can be saved with only one of its two
                            // coordinates typed.
                            val lat = storeLatInput.toDoubleOrNull() ?: -6.8898
                            val lng = storeLngInput.toDoubleOrNull() ?: 109.6753
                            // The radius needs a whole number: 120 gives 120, while 120.5 or an
                            // empty field gives 100.
                            val rad = storeRadiusInput.toIntOrNull() ?: 100
                            // ifBlank also matches whitespace-only text, so an address made only
                            // of spaces is replaced by the default text.
                            val addr = storeAddressInput.ifBlank { "Alamat operasional standar" }
                            
                            // The id is STR- plus the current epoch milliseconds modulo 100000, a
                            // value from 0 to 99999 with no zero padding. A time ending in 04321
                            // gives STR-4321.
                            onAddStore(
                                Store(
                                    id = "STR-${System.currentTimeMillis() % 100000}",
                                    name = storeNameInput,
                                    address = addr,
                                    latitude = lat,
                                    longitude = lng,
                                    radiusMeters = rad
                                )
                            )
                            // Inputs reset only after onAddStore returns, so the next opening
                            // starts empty. The radius becomes empty rather than 100, and the
                            // fallback above still turns that into 100.
                            storeNameInput = ""
                            storeLatInput = ""
                            storeLngInput = ""
                            storeRadiusInput = ""
                            storeAddressInput = ""
                            showAddStoreDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(currentUser.role.badgeColorHex))
                ) {
                    Text("Simpan", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddStoreDialog = false }) {
                    Text("Batal")
                }
            },
            title = {
                Text("Tambah Toko / Cabang Baru", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Name and address are shown to every user who can open the dialog. Only the
                    // name is required for a save.
                    OutlinedTextField(
                        value = storeNameInput,
                        onValueChange = { storeNameInput = it },
                        label = { Text("Nama Toko / Mall Cabang", fontSize = 11.sp) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = storeAddressInput,
                        onValueChange = { storeAddressInput = it },
                        label = { Text("Alamat Fisik Lengkap", fontSize = 11.sp) },
                        modifier = Modifier.fillMaxWidth()
                    )

                    // INPUT AREA KHUSUS IT / OWNER / SPV SAJA!
                    if (canManageMappingArea) {
                        // Guarded by the same flag as the top bar button that opens this dialog.
                        Text(
                            "Titik Mapping GPS Toko (IT / Owner / SPV):",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF0F766E)
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The placeholders are hints only; an empty field is saved with the
                            // fallback coordinate, not the placeholder text.
                            OutlinedTextField(
                                value = storeLatInput,
                                onValueChange = { storeLatInput = it },
                                label = { Text("Latitude", fontSize = 10.sp) },
                                placeholder = { Text("-6.89947", fontSize = 10.sp) },
                                modifier = Modifier.weight(1f)
                            )
                            OutlinedTextField(
                                value = storeLngInput,
                                onValueChange = { storeLngInput = it },
                                label = { Text("Longitude", fontSize = 10.sp) },
                                placeholder = { Text("110.41444", fontSize = 10.sp) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // Parsed with toIntOrNull at save time, so non-digit text can be typed
                        // here and is replaced by 100 on save.
                        OutlinedTextField(
                            value = storeRadiusInput,
                            onValueChange = { storeRadiusInput = it },
                            label = { Text("Radius validasi absensi (meter)", fontSize = 10.sp) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        )
    }

    // Dialog: mapping titik GPS toko yang sudah terdaftar
    if (showEditGpsDialog && editingStore != null) {
        // The enclosing if has just checked editingStore for null, so the assertion holds in this
        // composition.
        val targetStore = editingStore!!
        // These values position the map. They come from the store object, not from the text
        // fields, so typing new coordinates does not move the map.
        val currentInitialLat = targetStore.latitude ?: -6.8898
        val currentInitialLng = targetStore.longitude ?: 109.6753
        // Used only as the radius fallback for the map when the radius field does not parse.
        val currentInitialRadius = targetStore.radiusMeters
        // On save, an unparsable latitude keeps the store's stored latitude, or the default if it
        // has none; longitude works the same way, and an unparsable radius keeps the stored
        // radius. Only these three fields change through copy, and the dialog closes right after
        // onUpdateStore. Dismissing leaves the store unchanged but keeps editingStore set.
        AlertDialog(
            onDismissRequest = { showEditGpsDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        val lat = editLatInput.toDoubleOrNull() ?: (targetStore.latitude ?: -6.8898)
                        val lng = editLngInput.toDoubleOrNull() ?: (targetStore.longitude ?: 109.6753)
                        val rad = editRadiusInput.toIntOrNull() ?: targetStore.radiusMeters
                        
                        onUpdateStore(targetStore.copy(latitude = lat, longitude = lng, radiusMeters = rad))
                        showEditGpsDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F766E))
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showEditGpsDialog = false }) {
                    Text("Batal")
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.PinDrop,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFF0F766E)
                    )
                    Spacer(Modifier.width(8.dp))
                    // The title shows the name from the store captured when the dialog opened.
                    Text("Mapping Titik GPS: ${targetStore.name}", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text("Geser peta secara langsung untuk memindahkan titik pin merah ke lokasi toko Anda:", fontSize = 11.sp, color = textMuted)
                    
                    // Read on every recomposition, so the radius passed to the map follows the
                    // field as it is typed. Typing 250 passes 250; a blank or non-numeric field
                    // passes the stored radius.
                    val displayRad = editRadiusInput.toIntOrNull() ?: currentInitialRadius
                    
                    // Drag results come back through onMarkerDragEnd and are written into the text
                    // fields as Double.toString text. The save handler parses those strings back,
                    // so a drag followed by save stores the dragged point.
                    InteractiveDraggableMap(
                        latitude = currentInitialLat,
                        longitude = currentInitialLng,
                        radiusMeters = displayRad,
                        storeName = targetStore.name,
                        onMarkerDragEnd = { newLat, newLng ->
                            editLatInput = newLat.toString()
                            editLngInput = newLng.toString()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(230.dp)
                    )
                    
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Typing here changes only the value used on save; it does not move the
                        // map marker.
                        OutlinedTextField(
                            value = editLatInput,
                            onValueChange = { editLatInput = it },
                            label = { Text("Latitude", fontSize = 10.sp) },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                        OutlinedTextField(
                            value = editLngInput,
                            onValueChange = { editLngInput = it },
                            label = { Text("Longitude", fontSize = 10.sp) },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // singleLine but not limited to digits; toIntOrNull at save decides whether
                    // the typed value or the stored radius is kept.
                    OutlinedTextField(
                        value = editRadiusInput,
                        onValueChange = { editRadiusInput = it },
                        label = { Text("Radius (m)", fontSize = 10.sp) },
                        placeholder = { Text("100", fontSize = 10.sp) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }

    // Custom dialog to assign a staff member to a store
    if (showAssignDialog && selectedStoreForAssign != null) {
        // The card button sets selectedStoreForAssign before the show flag, so this assertion
        // follows the same null check as the edit dialog.
        val targetStore = selectedStoreForAssign!!
        // Candidates are head store, promotor and MAGANG users whatever their current storeId, so
        // a user already at this store can be picked again.
        val candidates = usersList.filter { it.role == UserRole.HEADSTORE || it.role == UserRole.PROMOTOR || it.role == UserRole.MAGANG }
        // The save button closes the dialog whether or not a user was picked. Only with a pick
        // does it call onAssignStaffToStore, passing the picked user's current role name.
        AlertDialog(
            onDismissRequest = { showAssignDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        if (selectedUserForAssign != null) {
                            onAssignStaffToStore(selectedUserForAssign!!.id, targetStore.id, selectedUserForAssign!!.role.name)
                        }
                        showAssignDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(currentUser.role.badgeColorHex))
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAssignDialog = false }) {
                    Text("Batal")
                }
            },
            title = {
                Text("Tugaskan Staf ke ${targetStore.name}", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The prompt names two roles, but the list also includes MAGANG users.
                    Text(
                        text = "Pilih Head Store atau Promotor untuk ditempatkan di cabang ini:",
                        fontSize = 11.sp,
                        color = textMuted
                    )

                    // Remembered inside the dialog content, so the open state is dropped when the
                    // dialog leaves composition, and the menu starts closed each time.
                    var expandedSelector by remember { mutableStateOf(false) }

                    // The button shows the current pick or a prompt; a tap only opens the menu.
                    OutlinedButton(
                        onClick = { expandedSelector = true },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = selectedUserForAssign?.name ?: "Pilih staf",
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Start
                        )
                    }
                    // Each item shows the candidate's name and role display name. A click stores
                    // the user and closes the menu; nothing is assigned until the save button is
                    // pressed.
                    DropdownMenu(
                        expanded = expandedSelector,
                        onDismissRequest = { expandedSelector = false }
                    ) {
                        candidates.forEach { user ->
                            DropdownMenuItem(
                                text = {
                                    Column {
                                        Text(user.name, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                        Text(user.role.displayName, fontSize = 10.sp, color = textMuted)
                                    }
                                },
                                onClick = {
                                    selectedUserForAssign = user
                                    expandedSelector = false
                                }
                            )
                        }
                    }
                }
            }
        )
    }

    // DIALOG MENUGASKAN PROMOTOR KE TOKO (MENDUKUNG 1-10 ORANG PROMOTOR PER CABANG)
    if (showPromotorAssignmentDialog && selectedStoreForPromotor != null) {
        // Everything below is recomputed from usersList on each recomposition. After an assign or
        // a removal, the list, count and full state update once the caller passes the new
        // usersList.
        val targetStore = selectedStoreForPromotor!!
        val maxPromotors = 10
        
        // Promotors currently assigned to this store
        val currentlyAssignedFiltered = usersList.filter { it.role == UserRole.PROMOTOR && it.storeId == targetStore.id }
        val assignedCount = currentlyAssignedFiltered.size
        // With the cap of 10, nine assigned still allows one more. At ten the assign button and
        // picker are hidden and the quota warning shows instead.
        val isFull = assignedCount >= maxPromotors

        // Promotors not assigned to this store
        val unassignedPromotors = usersList.filter { it.role == UserRole.PROMOTOR && it.storeId != targetStore.id }

        // The pick list below holds every promotor whose storeId differs from this store. That
        // includes those with a null or blank storeId and those assigned to another store, so
        // choosing one moves them here.
        AlertDialog(
            onDismissRequest = { showPromotorAssignmentDialog = false },
            confirmButton = {
                if (!isFull) {
                    // The button exists only below the cap and is enabled only once a promotor has
                    // been picked.
                    Button(
                        onClick = {
                            if (selectedPromotorForAssign != null) {
                                // After the call the dialog stays open and the pick is cleared, so
                                // several promotors can be added one after another. The success
                                // Toast is shown as soon as the callback returns.
                                onAssignStaffToStore(selectedPromotorForAssign!!.id, targetStore.id, selectedPromotorForAssign!!.role.name)
                                Toast.makeText(context, "✅ Berhasil menugaskan staf promotor ke cabang ${targetStore.name}!", Toast.LENGTH_SHORT).show()
                                selectedPromotorForAssign = null
                            } else {
                                Toast.makeText(context, "⚠️ Silakan pilih seorang promotor terlebih dahulu dari menu!", Toast.LENGTH_SHORT).show()
                            }
                        },
                        enabled = selectedPromotorForAssign != null,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFBE185D))
                    ) {
                        Text("Tugaskan")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showPromotorAssignmentDialog = false }) {
                    // Closing leaves selectedPromotorForAssign as it is; the card button clears it
                    // on the next opening.
                    Text("Tutup")
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Badge, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color(0xFFBE185D))
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text("Penugasan Tim Promotor", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(targetStore.name, fontSize = 11.sp, color = textMuted)
                    }
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Display counter banner
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isFull) Color(0xFFFEE2E2) else Color(0xFFFDF2F8),
                        border = BorderStroke(1.dp, if (isFull) Color(0xFFFECACA) else Color(0xFFFBCFE8))
                    ) {
                        // Uses the size of the same filtered list as assignedCount, so the banner
                        // and the heading always agree.
                        Text(
                            "${currentlyAssignedFiltered.size} / $maxPromotors",
                            modifier = Modifier.padding(10.dp),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = if (isFull) dangerRed else textDark
                        )
                    }

                    Text(
                        "Promotor Aktif di Cabang Ini ($assignedCount):",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = textDark
                    )

                    // List of Assigned Staff
                    if (currentlyAssignedFiltered.isEmpty()) {
                        // Shown when no promotor's storeId matches this store.
                        Text("Belum ada promotor yang ditugaskan di cabang ini.", fontSize = 11.sp, color = textMuted, modifier = Modifier.padding(vertical = 4.dp))
                    } else {
                        // heightIn limits this list to at most 140dp tall.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 140.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Each row carries a remove action that sends an empty store id for
                            // that user. The row disappears once the caller passes an updated
                            // usersList.
                            currentlyAssignedFiltered.forEach { assignedUser ->
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(6.dp),
                                    color = Color(0xFFF8FAFC),
                                    border = BorderStroke(1.dp, cardBorderLight)
                                ) {
                                    Row(
                                        modifier = Modifier.padding(6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Column {
                                            Text(assignedUser.name, fontWeight = FontWeight.ExtraBold, fontSize = 11.sp, color = textDark)
                                            Text(assignedUser.role.displayName, fontSize = 9.sp, color = textMuted)
                                        }
                                        
                                        TextButton(
                                            onClick = {
                                                // Unassign by passing an empty store id while keeping the user's role
                                                onAssignStaffToStore(assignedUser.id, "", assignedUser.role.name)
                                            },
                                            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp),
                                            colors = ButtonDefaults.textButtonColors(contentColor = dangerRed)
                                        ) {
                                            Text("Hapus", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    HorizontalDivider(color = cardBorderLight)

                    // Form to assign/re-assign promotor
                    if (!isFull) {
                        // The add form and the quota warning exclude each other, chosen by isFull.
                        Text(
                            text = "Tugaskan Promotor Tambahan:",
                            fontWeight = FontWeight.Bold,
                            color = textDark,
                            fontSize = 11.sp
                        )
                        // Like the staff dialog's selector, this open state is dropped whenever
                        // the form leaves composition, including when the team becomes full.
                        var expandedPromotorDropdown by remember { mutableStateOf(false) }

                        OutlinedButton(
                            onClick = { expandedPromotorDropdown = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp)
                        ) {
                            // Shows the current pick. The card button clears the pick when the
                            // dialog opens, and a successful assignment clears it again.
                            Text(
                                text = selectedPromotorForAssign?.name ?: "Pilih promotor",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f),
                                textAlign = TextAlign.Start
                            )
                        }
                        DropdownMenu(
                            expanded = expandedPromotorDropdown,
                            onDismissRequest = { expandedPromotorDropdown = false }
                        ) {
                            // With no candidates a single inert item is shown; clicking it only
                            // closes the menu and leaves the pick unchanged.
                            if (unassignedPromotors.isEmpty()) {
                                DropdownMenuItem(
                                    text = { Text("Tidak ada promotor lain yang tersedia.", fontSize = 10.sp) },
                                    onClick = { expandedPromotorDropdown = false }
                                )
                            } else {
                                unassignedPromotors.forEach { promotor ->
                                    DropdownMenuItem(
                                        text = {
                                            Column(modifier = Modifier.fillMaxWidth()) {
                                                Text(promotor.name, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                                // A null or blank storeId marks the promotor as
                                                // free. Otherwise the storeName held on the user
                                                // record is shown, without checking it against the
                                                // stores list.
                                                if (!promotor.storeId.isNullOrBlank()) {
                                                    Text("Saat ini di: ${promotor.storeName}", fontSize = 9.sp, color = textMuted)
                                                } else {
                                                    Text("Belum ada area cabang (Free)", fontSize = 9.sp, color = Color(0xFF10B981))
                                                }
                                            }
                                        },
                                        onClick = {
                                            selectedPromotorForAssign = promotor
                                            expandedPromotorDropdown = false
                                        }
                                    )
                                }
                            }
                        }
                    } else {
                        // Quota maxed out warning
                        Text("⚠️ Kuota maksimal 10 orang promotor sudah terpenuhi. Silakan lepas promotor lain terlebih dahulu jika ingin menambahkan promotor baru.", color = dangerRed, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        )
    }
}
