/*
 * Renders an owner-facing member management screen: a role filter above a scrollable list of
 * member cards, plus one shared dialog for adding or editing a member. The caller owns the member
 * list and every change to it. This screen only reports intents through onRegisterNewUser,
 * onUpdateExistingUser, onDeleteUser and onBack, and then shows whatever usersList it is given
 * next. Add and edit use the same set of remembered field states. editingOriginalId tells the two
 * modes apart: it is null while adding and holds the member's id while editing. The two top-level
 * helpers fill in a default login ID and department whenever a role is chosen.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.ui.theme.warningAmber

/**
 * Builds a login ID from a three-letter role prefix and a running number taken from the total size
 * of the list. The count covers every member, not only those with the given role. For example,
 * with four users in the list and role KASIR, the result is "KSR-005". Because the when covers
 * every UserRole value with no else branch, adding a new role will not compile until it is given a
 * prefix here.
 */
internal fun generateDefaultIdForRole(list: List<User>, role: UserRole): String {
    val prefix = when (role) {
        UserRole.ADMIN -> "ADM"
        UserRole.IT -> "ITC"
        UserRole.HRD -> "HRD"
        UserRole.HEADSTORE -> "HST"
        UserRole.SUPERVISOR -> "SPV"
        UserRole.PROMOTOR -> "PRM"
        UserRole.KASIR -> "KSR"
        UserRole.MAGANG -> "MGN"
        UserRole.STAFF -> "STF"
    }
    // padStart only pads and never cuts. An empty list gives "001", and a list of 999 users gives
    // "1000".
    val nextNum = (list.size + 1).toString().padStart(3, '0')
    return "$prefix-$nextNum"
}

/**
 * Maps each role to the department text that the dialog fills in when that role is picked. The
 * user can still overwrite the text by hand afterwards. Like the ID helper, it has a branch for
 * every role, so the when stays exhaustive.
 */
internal fun defaultDepartmentForRole(role: UserRole): String {
    return when (role) {
        UserRole.ADMIN -> "Executive & Direksi"
        UserRole.IT -> "Information Technology & Infrastructure"
        UserRole.HRD -> "Human Resources (SDM)"
        UserRole.HEADSTORE -> "Manajemen Toko Pusat"
        UserRole.SUPERVISOR -> "Kontrol Gudang & Lapangan"
        UserRole.PROMOTOR -> "Promosi & Penjualan Toko"
        UserRole.KASIR -> "Kasir & Pengelola Stok"
        UserRole.MAGANG -> "Program Magang & Pembelajaran"
        UserRole.STAFF -> "Operasional & Logistik"
    }
}

/**
 * Keeps all dialog and filter state locally in remember slots. Every persistent change is handed
 * to the callbacks, so the list only updates once the caller passes a new usersList back in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OwnerMemberRegistrationScreen(
    currentUser: User,
    usersList: List<User>,
    onRegisterNewUser: (User) -> Unit,
    onUpdateExistingUser: (String, User) -> Unit,
    onDeleteUser: (String) -> Unit,
    onBack: () -> Unit
) {
    // The app bar, action button and dialog accents all use the logged-in user's role colour, not
    // the colour of the member being edited.
    val themeColor = Color(currentUser.role.badgeColorHex)
    // A null filter means all members are shown. Picking a role narrows the list to members whose
    // role matches it exactly.
    var selectedRoleFilter by remember { mutableStateOf<UserRole?>(null) }
    // The result is recomputed only when the list instance or the filter changes. If the list is
    // empty, or no member has the chosen role, the list simply shows only the chip row.
    val filteredMembers = remember(usersList, selectedRoleFilter) {
        selectedRoleFilter?.let { role -> usersList.filter { it.role == role } } ?: usersList
    }
    
    // Each field keeps both the MutableState holder and a delegated var. The var is used for
    // ordinary reads and writes inside this function, while the holders themselves are passed to
    // SaveMemberAction from the confirm button.
    val showMemberDialogState = remember { mutableStateOf(false) }
    var showMemberDialog by showMemberDialogState
    val editingOriginalIdState = remember { mutableStateOf<String?>(null) }
    var editingOriginalId by editingOriginalIdState

    // These starting values are only seen until a dialog is first opened. openAddDialog and
    // openEditDialog both assign every field before the dialog is shown.
    val memberIdState = remember { mutableStateOf("") }
    var memberId by memberIdState
    val memberNameState = remember { mutableStateOf("") }
    var memberName by memberNameState
    val memberEmailState = remember { mutableStateOf("") }
    var memberEmail by memberEmailState
    val memberPasswordState = remember { mutableStateOf("123") }
    var memberPassword by memberPasswordState
    val memberRoleState = remember { mutableStateOf(UserRole.STAFF) }
    var memberRole by memberRoleState
    val memberDepartmentState = remember { mutableStateOf("Operasional & Logistik") }
    var memberDepartment by memberDepartmentState
    val memberShiftState = remember { mutableStateOf("Shift Pagi (08:00 - 17:00)") }
    var memberShift by memberShiftState

    // Sets up a new registration. Clearing editingOriginalId puts the dialog in add mode, and the
    // form starts on PROMOTOR with that role's generated ID and department. The name, email and
    // password fields are cleared on each open.
    fun openAddDialog() {
        editingOriginalId = null
        // The role, ID and department are set together so the prefilled ID and department match
        // the selected chip.
        memberRole = UserRole.PROMOTOR
        memberId = generateDefaultIdForRole(usersList, UserRole.PROMOTOR)
        memberName = ""
        memberEmail = ""
        memberPassword = ""
        memberDepartment = defaultDepartmentForRole(UserRole.PROMOTOR)
        memberShift = "Shift Pagi (08:00 - 17:00)"
        showMemberDialog = true
    }

    // Loads every field from the chosen member. The id is also saved as editingOriginalId, so the
    // member can still be identified even if the ID field is changed in the form.
    fun openEditDialog(user: User) {
        editingOriginalId = user.id
        memberId = user.id
        memberName = user.name
        memberEmail = user.email
        memberPassword = user.password
        memberRole = user.role
        memberDepartment = user.department
        memberShift = user.shift
        showMemberDialog = true
    }

    // The back action sits in the navigation slot, and the extended button always opens the dialog
    // in add mode.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Manajemen Anggota") },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text("Kembali")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = themeColor,
                    titleContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Tambah Anggota") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                onClick = { openAddDialog() },
                containerColor = themeColor,
                contentColor = Color.White
            )
        },
        containerColor = surfaceBg
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The filter chips go in the first lazy item so they scroll away with the list. The
            // row scrolls sideways because there may be more roles than fit across the screen.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // One chip is shown per UserRole value, labelled with the enum name. At most
                    // one filter chip is selected at a time.
                    UserRole.values().forEach { role ->
                        FilterChip(
                            selected = selectedRoleFilter == role,
                            // Tapping the active filter again shows all members
                            onClick = { selectedRoleFilter = if (selectedRoleFilter == role) null else role },
                            label = { Text(role.name) }
                        )
                    }
                }
            }
            // Cards follow the filtered list order. Delete is hidden on the current user's own
            // card, so it cannot request removal of the logged-in account, while edit is offered
            // on every card.
            items(filteredMembers) { member ->
                MemberCredentialCard(
                    member = member,
                    canDelete = member.id != currentUser.id,
                    onEditClick = { openEditDialog(member) },
                    onDeleteClick = { onDeleteUser(member.id) }
                )
            }
        }
    }

    // The dialog is drawn after the Scaffold and is controlled only by showMemberDialog. Closing
    // it keeps the typed values until the next openAddDialog or openEditDialog overwrites them.
    if (showMemberDialog) {
        // The title depends on the mode: add when editingOriginalId is null, edit otherwise.
        // Confirming hands the state holders, both callbacks and usersList to SaveMemberAction,
        // while dismissing or pressing Batal only hides the dialog.
        AlertDialog(
            onDismissRequest = { showMemberDialog = false },
            title = {
                Text(
                    text = if (editingOriginalId == null) "Daftarkan Anggota Baru (Semua Bagian)" else "Atur Email, Password & Bagian Anggota",
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp
                )
            },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        text = "1. Pilih Bagian / Role Jabatan:",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = themeColor
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Picking a role chip always replaces the department with that role's
                        // default, even if a department was typed by hand. In add mode it also
                        // generates a new ID with the new prefix.
                        UserRole.values().forEach { role ->
                            FilterChip(
                                selected = memberRole == role,
                                onClick = {
                                    memberRole = role
                                    memberDepartment = defaultDepartmentForRole(role)
                                    // Existing members keep their login ID
                                    if (editingOriginalId == null) {
                                        // Every generated ID is based on the full usersList.
                                        // Switching from PROMOTOR to HRD with ten users turns
                                        // "PRM-011" into "HRD-011".
                                        memberId = generateDefaultIdForRole(usersList, role)
                                    }
                                },
                                label = { Text(role.name) }
                            )
                        }
                    }

                    OutlinedTextField(
                        value = memberName,
                        onValueChange = { memberName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nama Lengkap") },
                        placeholder = { Text("Masukkan nama lengkap") },
                        singleLine = true
                    )
                    
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The login ID stays editable in both modes. In edit mode a changed value
                        // is kept apart from editingOriginalId, which still holds the ID the
                        // member had when the dialog opened.
                        OutlinedTextField(
                            value = memberId,
                            onValueChange = { memberId = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("ID Login") },
                            placeholder = { Text("ID anggota") },
                            singleLine = true
                        )
                        // The password field is plain text with no masking. In edit mode it is
                        // prefilled with the member's stored password by openEditDialog.
                        OutlinedTextField(
                            value = memberPassword,
                            onValueChange = { memberPassword = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Password") },
                            placeholder = { Text("Password login") },
                            singleLine = true
                        )
                    }

                    // The field takes any free text: no format check is done here.
                    OutlinedTextField(
                        value = memberEmail,
                        onValueChange = { memberEmail = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Email") },
                        placeholder = { Text("anggota@example.com") },
                        singleLine = true
                    )
                    // The department is free text, but a role chip tap will overwrite it with the
                    // default from defaultDepartmentForRole.
                    OutlinedTextField(
                        value = memberDepartment,
                        onValueChange = { memberDepartment = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Bagian") },
                        singleLine = true
                    )
                    // The shift is free text. In add mode it starts from the morning-shift text
                    // set by openAddDialog.
                    OutlinedTextField(
                        value = memberShift,
                        onValueChange = { memberShift = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Shift") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = SaveMemberAction(
                        onRegisterNewUser, onUpdateExistingUser, memberNameState, memberEmailState, memberIdState, memberRoleState,
                        usersList, memberPasswordState, memberDepartmentState, memberShiftState, editingOriginalIdState, showMemberDialogState
                    ),
                    colors = ButtonDefaults.buttonColors(containerColor = themeColor)
                ) {
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showMemberDialog = false }) {
                    Text("Batal")
                }
            }
        )
    }
}

/**
 * Shows one member's name, department, role badge, login ID, email and shift. The card only calls
 * back out through onEditClick and onDeleteClick, and the caller decides whether delete is
 * offered.
 */
@Composable
private fun MemberCredentialCard(
    member: User,
    canDelete: Boolean,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // The card uses the member's own role colour, unlike the screen chrome, which uses the current
    // user's role colour.
    val badgeColor = Color(member.role.badgeColorHex)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, cardBorderLight),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.weight(1f)
                ) {
                    // The avatar circle and the role badge share the badge colour at 14% alpha,
                    // with the full colour used for the icon and the text.
                    Surface(
                        modifier = Modifier.size(44.dp),
                        shape = CircleShape,
                        color = badgeColor.copy(alpha = 0.14f)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.Person, contentDescription = null, tint = badgeColor)
                        }
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(member.name, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp, color = textDark)
                        Text("Bagian: ${member.department}", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = textMuted)
                    }
                }
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = badgeColor.copy(alpha = 0.14f)
                ) {
                    Text(
                        member.role.name,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = badgeColor
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // The credential block sits on a rounded surfaceBg panel so it reads as one group
            // apart from the header row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(surfaceBg, RoundedCornerShape(10.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Fingerprint, contentDescription = null, modifier = Modifier.size(14.dp), tint = badgeColor)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("ID Login: ${member.id}", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Key, contentDescription = null, modifier = Modifier.size(14.dp), tint = warningAmber)
                        Spacer(modifier = Modifier.width(4.dp))
                        // The card shows a fixed mask instead of the password's characters, so the
                        // password length is never revealed here. The real value is only visible
                        // inside the edit dialog.
                        Text("Password: ••••••", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFFB45309))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Email, contentDescription = null, modifier = Modifier.size(14.dp), tint = primaryBlue)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Email: ${member.email}", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = primaryBlue)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(14.dp), tint = textMuted)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Shift: ${member.shift}", fontSize = 11.sp, color = textMuted)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When the card is the current user's own, the delete button and its spacer are
                // left out together, so Edit stays aligned to the end.
                if (canDelete) {
                    TextButton(onClick = onDeleteClick) {
                        Text("Hapus")
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                }
                // The edit button is drawn for every card, with its outline and text in the
                // member's role colour.
                OutlinedButton(
                    onClick = onEditClick,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, badgeColor),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text("Edit", color = badgeColor)
                }
            }
        }
    }
}
