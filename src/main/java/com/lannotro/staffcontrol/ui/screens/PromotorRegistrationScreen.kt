/*
 * Shows the users whose role is PROMOTOR and lets the operator add, edit or remove them through
 * one shared dialog. The caller supplies the full user list, the stores and three callbacks. The
 * screen filters the promotors, keeps the form in remembered state, and returns finished User
 * objects through onRegisterPromotor or onUpdatePromotor; deletes go straight to onDeletePromotor
 * by id. editingOriginalId picks the mode: null means add, and any other value is the id the
 * record had before editing. openAddDialog or openEditDialog must load the form before showDialog
 * becomes true, because the dialog only reads the shared fields.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PersonAddAlt1
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.rose500
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted

// The proposed id comes from the number of promotors, not from the existing ids. For example,
// three promotors give "PRM-004". padStart only pads and never cuts, so 999 promotors give
// "PRM-1000". A proposed id may already be taken; in add mode the confirm handler then refuses
// it.
internal fun generateNextPromotorId(promotorList: List<User>): String {
    return "PRM-" + (promotorList.size + 1).toString().padStart(3, '0')
}

/**
 * The list changes only when the parent passes a new usersList after handling a callback. This
 * screen never edits usersList itself, so a register, update or delete appears only once the
 * caller has recomposed it with fresh data.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PromotorRegistrationScreen(
    currentUser: User,
    usersList: List<User>,
    stores: List<Store>,
    onRegisterPromotor: (User) -> Unit,
    onUpdatePromotor: (String, User) -> Unit,
    onDeletePromotor: (String) -> Unit,
    onBack: () -> Unit
) {
    // One accent colour is used for the top bar, the action button, the card borders, the icons,
    // the dialog's confirm button and the store selector heading, so changing it here recolours
    // the whole screen.
    val promoColor = Color(0xFFBE185D)

    // Keyed on usersList, so the filter runs again only when the list passed in differs from the
    // last one. The count header, the id generator and the duplicate check all read this filtered
    // list, not the full usersList.
    val promotorList = remember(usersList) {
        usersList.filter { it.role == UserRole.PROMOTOR }
    }

    // Decides whether the AlertDialog at the end of the function is composed at all; closing it
    // does not clear the form fields.
    var showDialog by remember { mutableStateOf(false) }
    // Null puts the dialog in add mode. Otherwise it holds the id the record had when editing
    // began, because the ID field itself can be edited and no longer matches.
    var editingOriginalId by remember { mutableStateOf<String?>(null) }

    // Form registrations inputs
    var prmIdKeyIn by remember { mutableStateOf("") }
    // These start values match what openAddDialog sets again each time, so a new entry starts from
    // the same defaults. Add and edit share these same fields.
    var prmName by remember { mutableStateOf("") }
    var prmEmail by remember { mutableStateOf("") }
    var prmPassword by remember { mutableStateOf("") }
    var prmDept by remember { mutableStateOf("Promosi & Penjualan Toko") }
    var prmShift by remember { mutableStateOf("Shift Retail (09:00 - 18:00)") }
    
    // Assigned store selection
    var selectedStoreId by remember { mutableStateOf<String?>(null) }
    // The name is stored next to the id so the saved User carries both. The chip click and both
    // open functions always set the pair together.
    var selectedStoreName by remember { mutableStateOf<String?>(null) }

    // Setting editingOriginalId to null switches the title, icon and button text to add mode. The
    // store defaults to the first one given, or null when stores is empty, and the save step falls
    // back to fixed values in that case.
    fun openAddDialog() {
        editingOriginalId = null
        prmIdKeyIn = generateNextPromotorId(promotorList)
        prmName = ""
        prmEmail = ""
        prmPassword = ""
        prmDept = "Promosi & Penjualan Toko"
        prmShift = "Shift Retail (09:00 - 18:00)"
        selectedStoreId = stores.firstOrNull()?.id
        selectedStoreName = stores.firstOrNull()?.name
        showDialog = true
    }

    // Copies every field of the chosen record into the form. The record's current id is kept in
    // editingOriginalId so the update callback can still find it if the ID field is changed.
    fun openEditDialog(user: User) {
        editingOriginalId = user.id
        prmIdKeyIn = user.id
        prmName = user.name
        prmEmail = user.email
        prmPassword = user.password
        prmDept = user.department
        prmShift = user.shift
        selectedStoreId = user.storeId
        selectedStoreName = user.storeName
        showDialog = true
    }

    // The floating action button opens the add dialog, and each card's edit button opens the edit
    // dialog; nothing else in the Scaffold changes the form state.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Registrasi Promotor Toko", fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                        Text("Kelola Akses Pramuniaga / Promotor Lapangan", style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.8f))
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow only calls onBack; any dialog state stays in this
                        // composable's remembered values.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = promoColor,
                    titleContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { openAddDialog() },
                containerColor = promoColor,
                contentColor = Color.White,
                icon = { Icon(Icons.Default.PersonAddAlt1, contentDescription = null) },
                text = { Text("Daftar Promotor Baru", fontWeight = FontWeight.Bold, fontSize = 11.sp) }
            )
        },
        containerColor = surfaceBg
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // A summary card as the first list item; the count comes from promotorList, so it
            // matches the number of cards below it.
            item {
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, promoColor.copy(alpha = 0.15f), RoundedCornerShape(14.dp)),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "Terdaftar: ${promotorList.size} Akun Promotor",
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 13.sp,
                            color = promoColor
                        )
                        Text(
                            text = "Secara otomatis mengaktifkan menu sales, omzet harian, dan pelaporan follow-up WhatsApp.",
                            color = textMuted,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            // One card per promotor, in the order they appear in usersList.
            items(promotorList) { user ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, promoColor.copy(alpha = 0.1f), RoundedCornerShape(14.dp)),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A round tinted badge with a face icon; it is only decoration and has no
                        // content description.
                        Box(
                            modifier = Modifier
                                .size(42.dp)
                                .background(promoColor.copy(alpha = 0.1f), androidx.compose.foundation.shape.CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.Face, contentDescription = null, tint = promoColor, modifier = Modifier.size(22.dp))
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // Weight 1 makes the text column take the space left over, which keeps the
                        // edit and delete buttons at the right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = user.name,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 13.sp,
                                color = Color(0xFF1E293B)
                            )
                            // Department and shift are joined with a bullet and shown exactly as
                            // saved, so either can appear empty.
                            Text(
                                text = "${user.department} • ${user.shift}",
                                color = textMuted,
                                fontSize = 10.sp
                            )
                            Surface(
                                color = Color(0xFFF1F5F9),
                                shape = RoundedCornerShape(4.dp),
                                modifier = Modifier.padding(top = 4.dp)
                            ) {
                                // Shows the stored storeName as it is; it is not looked up again
                                // from stores, so a renamed store still shows the old name here.
                                Text(
                                    text = "Ditugaskan: ${user.storeName}",
                                    color = Color(0xFF334155),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                        }

                        Row {
                            // Loads this user into the form and opens the dialog in edit mode.
                            IconButton(onClick = { openEditDialog(user) }) {
                                Icon(Icons.Default.Edit, contentDescription = "Edit", tint = textMuted, modifier = Modifier.size(18.dp))
                            }
                            // Passes the user's id straight to the caller; there is no
                            // confirmation step on this screen.
                            IconButton(onClick = { onDeletePromotor(user.id) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Cabut Akses", tint = rose500, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog reads and writes the shared form state; closing it by dismissal or with Batal
    // throws away nothing until the next open resets the fields.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        if (prmName.isNotBlank() && prmEmail.isNotBlank() && prmIdKeyIn.isNotBlank() && prmPassword.isNotBlank()) {
                            // Name, email, id and password must not be blank, but that test uses
                            // the raw text, so " a " passes and is saved as "a". Department and
                            // shift are not checked and may be saved blank. The role is always
                            // PROMOTOR. When no store is selected, fixed fallback store values are
                            // used.
                            val user = User(
                                id = prmIdKeyIn.trim(),
                                email = prmEmail.trim(),
                                password = prmPassword.trim(),
                                role = UserRole.PROMOTOR,
                                name = prmName.trim(),
                                department = prmDept.trim(),
                                shift = prmShift.trim(),
                                storeId = selectedStoreId ?: "ST-BPN-01",
                                storeName = selectedStoreName ?: "Toko Cabang Balikpapan"
                            )
                            // In add mode, an id that matches an existing promotor's id, ignoring
                            // case, stops the save. For example, "prm-002" clashes with "PRM-002".
                            // The check covers promotors only, and return@Button leaves the dialog
                            // open with no message.
                            if (editingOriginalId == null) {
                                if (promotorList.any { it.id.equals(user.id, ignoreCase = true) }) {
                                    return@Button
                                }
                                onRegisterPromotor(user)
                            } else {
                                // In this branch editingOriginalId is not null. The update
                                // receives the old id together with the new User, whose id may be
                                // different.
                                onUpdatePromotor(editingOriginalId!!, user)
                            }
                            // The dialog closes only after a callback has run. If any required
                            // field is blank, the click does nothing and the dialog stays open.
                            showDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = promoColor)
                ) {
                    // The button text follows the mode: register for a new entry, save changes
                    // when editing.
                    Text(if (editingOriginalId == null) "Daftar Sekarang" else "Simpan Perubahan", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text("Batal")
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon and the title both follow the same null test on editingOriginalId,
                    // so they always agree with the button text.
                    Icon(
                        if (editingOriginalId == null) Icons.Default.PersonAddAlt1 else Icons.Default.Edit,
                        contentDescription = null,
                        tint = promoColor
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        if (editingOriginalId == null) "Daftarkan Promotor Baru" else "Edit Akun Promotor",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // An info line about the modules a promotor account can reach; the screen
                    // itself grants nothing beyond setting the role.
                    Text(
                        "Akun ini akan langsung berotoritas sebagai Promotor untuk akses modul Sales, Target Omzet, dan WhatsApp Follow-Up.",
                        color = textMuted,
                        fontSize = 11.sp
                    )

                    // Each field writes its own state variable on every keystroke; the values are
                    // trimmed only when the User is built.
                    OutlinedTextField(
                        value = prmName,
                        onValueChange = { prmName = it },
                        label = { Text("Nama Lengkap Promotor") },
                        placeholder = { Text("Contoh: Nama Promotor") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The ID can be edited in both modes, including changing the suggested
                        // value in add mode.
                        OutlinedTextField(
                            value = prmIdKeyIn,
                            onValueChange = { prmIdKeyIn = it },
                            label = { Text("ID Promotor") },
                            placeholder = { Text("PRM-004") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        // The password is a plain text field, so its value is shown as typed.
                        OutlinedTextField(
                            value = prmPassword,
                            onValueChange = { prmPassword = it },
                            label = { Text("Password") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                    }

                    // The email is only checked for being non-blank; its format is not validated.
                    OutlinedTextField(
                        value = prmEmail,
                        onValueChange = { prmEmail = it },
                        label = { Text("Email Masuk") },
                        placeholder = { Text("promotor@store.example") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // Store selector
                    if (stores.isNotEmpty()) {
                        // The selector is shown only when there are stores. Without any, the
                        // selection stays as it was, and a null selection falls back to the fixed
                        // store values when saving.
                        Text("Pilih Toko / Outlet Penempatan:", color = promoColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            for (s in stores) {
                                // Chips compare by id. When editing a user whose storeId is not
                                // among the stores, no chip is selected, but that storeId is kept
                                // unless a chip is tapped.
                                val isSelected = selectedStoreId == s.id
                                FilterChip(
                                    selected = isSelected,
                                    onClick = {
                                        selectedStoreId = s.id
                                        selectedStoreName = s.name
                                    },
                                    label = { Text("${s.name} (${s.address})", fontSize = 11.sp) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }

                    // Free text, prefilled by openAddDialog and trimmed on save.
                    OutlinedTextField(
                        value = prmDept,
                        onValueChange = { prmDept = it },
                        label = { Text("Bagian / Departemen") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // Free text as well; the shift is stored as a plain string and is not parsed
                    // as a time range.
                    OutlinedTextField(
                        value = prmShift,
                        onValueChange = { prmShift = it },
                        label = { Text("Waktu Shift Kerja") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            }
        )
    }
}
