/*
 * Renders the settings screen as a scrolling column of cards (profile, password, preferences and
 * server, sync and ad code), a logout button and a bottom banner, plus two modal dialogs for
 * editing the profile and changing the password. SettingsScreen creates all mutable state with
 * remember and hands the MutableState objects to private section composables, which read and write
 * them, so a write in any section recomposes the whole screen. Saving never happens here: profile,
 * password, server URL and key, and ad code changes go out through the caller's lambdas. The
 * profile and password lambdas answer through an onResult(success, message) callback, which clears
 * the busy flag and stores the message.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.ui.components.StartIoBannerAd
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.AppStorageManager

// --- Top Bar Helper Functions ---

@Composable
private fun topBarTitle() {
    Text(text = "Pengaturan & Akun Pegawai", fontWeight = FontWeight.ExtraBold)
}

/**
 * Back arrow for the top bar. It is tinted white here because the TopAppBar colors in
 * SettingsScreen set only the container and title colours, not the navigation icon colour. Tapping
 * it only calls onBack.
 */
@Composable
private fun topBarNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Kembali",
            tint = Color.White
        )
    }
}

// --- Profile Dialog Button Helper Functions ---

@Composable
private fun saveProfileLabel(isProfileUpdating: MutableState<Boolean>) {
    // While a profile save is pending, the label becomes an 18dp white spinner instead of text.
    // SettingsScreen disables the button with the same flag, so the spinner also marks a button
    // that cannot be pressed again.
    if (isProfileUpdating.value) {
        CircularProgressIndicator(
            color = Color.White,
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("Simpan ke Server")
    }
}

/**
 * Cancel label for the profile dialog; the password dialog uses its own passwordCancelLabel with
 * the same text.
 */
@Composable
private fun cancelLabel() {
    Text("Batal")
}

// Validates the profile form and sends it to the server, closing the dialog on success
private fun saveProfileClick(
    onUpdateProfile: (String, String, String, String, String, (Boolean, String) -> Unit) -> Unit,
    editName: MutableState<String>,
    editEmail: MutableState<String>,
    profileChangeMessage: MutableState<String?>,
    isProfileUpdating: MutableState<Boolean>,
    editDept: MutableState<String>,
    editShift: MutableState<String>,
    editPhone: MutableState<String>,
    showProfileDialog: MutableState<Boolean>
) {
    // Only name and email are required; department, shift and phone may be empty. isBlank also
    // rejects whitespace-only input such as "   ", and the check runs on the untrimmed values
    // before any request is made.
    if (editName.value.isBlank() || editEmail.value.isBlank()) {
        profileChangeMessage.value = "Nama dan email wajib diisi."
        return
    }
    // The busy flag is raised before the call so the save and cancel buttons disable and outside
    // taps are ignored. The old message is cleared so a stale result is not shown while waiting.
    isProfileUpdating.value = true
    profileChangeMessage.value = null
    // Fields are sent trimmed in the order name, email, department, shift, phone, and the caller's
    // lambda must read them in that order. The result callback is the only place the busy flag is
    // lowered, so the caller must invoke it once for every request or the dialog stays locked.
    onUpdateProfile(
        editName.value.trim(),
        editEmail.value.trim(),
        editDept.value.trim(),
        editShift.value.trim(),
        editPhone.value.trim()
    ) { success, message ->
        isProfileUpdating.value = false
        // The caller's message replaces the state in both outcomes. The profile card's
        // statusMessage reads the same state, so a success message stays visible in the card after
        // the dialog closes.
        profileChangeMessage.value = message
        // On failure the dialog stays open with the typed values intact so the user can correct
        // them and retry.
        if (success) showProfileDialog.value = false
    }
}

// --- Profile TextField and UI Helpers ---

@Composable
private fun nameLabel() {
    Text("Nama Lengkap", fontSize = 11.sp)
}

@Composable
private fun emailLabel() {
    Text("Email", fontSize = 11.sp)
}

@Composable
private fun deptLabel() {
    Text("Departemen", fontSize = 11.sp)
}

@Composable
private fun shiftLabel() {
    Text("Jadwal Shift", fontSize = 11.sp)
}

@Composable
private fun phoneLabel() {
    // Label for the only optional field. Nothing on this screen checks or reformats the number; it
    // is sent trimmed, exactly as typed.
    Text("WhatsApp Number (Opsional)", fontSize = 11.sp)
}

@Composable
private fun phonePlaceholder() {
    // The placeholder shows only while the field is empty. It is a hint and is never submitted as
    // a value.
    Text("628...", fontSize = 11.sp)
}

// --- Password Dialog Button Helper Functions ---

@Composable
private fun savePasswordLabel(isPasswordChanging: MutableState<Boolean>) {
    // Same spinner-or-text switch as saveProfileLabel, driven by the password dialog's busy flag
    // instead.
    if (isPasswordChanging.value) {
        CircularProgressIndicator(
            color = Color.White,
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("Simpan ke Server")
    }
}

@Composable
private fun passwordCancelLabel() {
    Text("Batal")
}

// Validates the new password pair and sends it to the server
private fun changePasswordClick(
    onChangePassword: (String, (Boolean, String) -> Unit) -> Unit,
    newPassword: MutableState<String>,
    passwordChangeMessage: MutableState<String?>,
    confirmNewPassword: MutableState<String>,
    isChangingPassword: MutableState<Boolean>
) {
    // The blank check runs first, so two empty fields report the empty-password message rather
    // than a mismatch. A whitespace-only entry such as "  " is rejected too.
    if (newPassword.value.isBlank()) {
        passwordChangeMessage.value = "Kata sandi baru tidak boleh kosong."
        return
    }
    // The comparison is exact and untrimmed: "abc" and "abc " count as different and are refused.
    // The password is also sent untrimmed, unlike the profile fields.
    if (newPassword.value != confirmNewPassword.value) {
        passwordChangeMessage.value = "Konfirmasi kata sandi tidak cocok."
        return
    }
    // Raising the busy flag disables both dialog buttons and ignores outside taps until the
    // callback runs. Clearing the message removes any earlier validation error.
    isChangingPassword.value = true
    passwordChangeMessage.value = null
    // Only the new password is passed on. The confirmation is compared locally and is not handed
    // to the caller.
    onChangePassword(newPassword.value) { success, message ->
        isChangingPassword.value = false
        passwordChangeMessage.value = message
        // Fields are cleared only on success. The dialog stays open in both cases, so the user
        // reads the caller's message there and closes it with cancel or an outside tap.
        if (success) {
            newPassword.value = ""
            confirmNewPassword.value = ""
        }
    }
}

// --- Password TextField Helpers ---

@Composable
private fun newPasswordLabel() {
    Text("Kata Sandi Baru", fontSize = 12.sp)
}

@Composable
private fun confirmPasswordLabel() {
    Text("Konfirmasi Kata Sandi Baru", fontSize = 12.sp)
}

/**
 * Content placed inside the logout Button's row: an 18dp icon, an 8dp gap, then the text. The icon
 * has a null contentDescription because the text beside it names the action.
 */
@Composable
private fun logoutLabel() {
    Icon(
        Icons.Default.ExitToApp,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text("Keluar dari Akun", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 13.sp)
}

// --- Card Section Helpers ---

@Composable
private fun statusMessage(message: String?) {
    // A null message renders nothing. The colour comes from the wording, not from a success flag:
    // any text containing "berhasil" in any letter case, e.g. "Profil berhasil diperbarui", is
    // green. Everything else is red, including local validation errors.
    if (message != null) {
        Text(
            text = message,
            color = if (message.contains("berhasil", ignoreCase = true)) successGreen else dangerRed,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Body of the profile card. It shows currentUser's name, role, email, department and shift
 * read-only, then the latest profile result message and the button that opens the edit dialog. It
 * receives the same state objects the dialog uses, so its writes set up the dialog directly.
 */
@Composable
private fun settingsSection(
    roleColor: Color,
    currentUser: User,
    profileChangeMessage: MutableState<String?>,
    editName: MutableState<String>,
    editEmail: MutableState<String>,
    editDept: MutableState<String>,
    editShift: MutableState<String>,
    editPhone: MutableState<String>,
    showProfileDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = Icons.Default.ManageAccounts, contentDescription = null, tint = roleColor)
            Spacer(Modifier.width(8.dp))
            Text(text = currentUser.name, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        // The role is shown through its string form in the template. The same role supplied
        // badgeColorHex, which produced roleColor.
        Text(text = "${currentUser.role}", color = roleColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(text = currentUser.email, color = textMuted, fontSize = 12.sp)
        Text(text = "${currentUser.department} • ${currentUser.shift}", color = textMuted, fontSize = 12.sp)

        statusMessage(profileChangeMessage.value)

        // Each opening re-seeds all five edit fields from currentUser, so edits from an earlier
        // cancelled opening are discarded. The old status message is cleared before the dialog is
        // shown.
        TextButton(
            onClick = {
                editName.value = currentUser.name
                editEmail.value = currentUser.email
                editDept.value = currentUser.department
                editShift.value = currentUser.shift
                editPhone.value = currentUser.phoneNumber
                profileChangeMessage.value = null
                showProfileDialog.value = true
            }
        ) {
            Text("Edit Profil", color = roleColor, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Body of the password card: a header, the last password result message, and a button that opens
 * the change-password dialog. It owns no state and only writes the states passed in.
 */
@Composable
private fun accountSection(
    roleColor: Color,
    passwordChangeMessage: MutableState<String?>,
    newPassword: MutableState<String>,
    confirmNewPassword: MutableState<String>,
    showPasswordDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = Icons.Default.LockReset, contentDescription = null, tint = roleColor)
            Spacer(Modifier.width(8.dp))
            Text(text = "Keamanan Akun", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }

        statusMessage(passwordChangeMessage.value)

        // Every opening starts with empty fields and no message, so text or errors from a previous
        // attempt never appear in a fresh dialog.
        TextButton(
            onClick = {
                newPassword.value = ""
                confirmNewPassword.value = ""
                passwordChangeMessage.value = null
                showPasswordDialog.value = true
            }
        ) {
            Text("Ganti Sandi Akun", color = roleColor, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * One labelled switch row. The switch is controlled: it moves only when onCheckedChange writes the
 * new value back into the state that `checked` is read from. roleColor applies only to the checked
 * track.
 */
@Composable
private fun settingToggleRow(
    title: String,
    checked: Boolean,
    roleColor: Color,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, fontSize = 13.sp)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = roleColor)
        )
    }
}

/**
 * Body of the preferences and server card. It holds four switches, the tablet server address,
 * editable URL and key fields with one save button, and an update-check button. The biometric
 * switch also notifies the caller, and the tablet switch persists its value and starts or stops
 * the service.
 */
@Composable
private fun serverSection(
    roleColor: Color,
    onCheckForUpdate: () -> Unit,
    pushNotificationEnabled: MutableState<Boolean>,
    gpsAutoCheckEnabled: MutableState<Boolean>,
    biometricLockEnabled: MutableState<Boolean>,
    onToggleBiometric: (Boolean) -> Unit,
    context: Context,
    isTabletServerActive: MutableState<Boolean>,
    storageManager: AppStorageManager,
    serverEndpointUrl: String,
    onUpdateServerUrl: (String, String) -> Unit,
    editableServerUrl: MutableState<String>,
    editableAnonKey: MutableState<String>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = "Preferensi & Server", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)

        settingToggleRow("Notifikasi Push", pushNotificationEnabled.value, roleColor) {
            pushNotificationEnabled.value = it
        }
        settingToggleRow("Cek GPS Otomatis", gpsAutoCheckEnabled.value, roleColor) {
            gpsAutoCheckEnabled.value = it
        }
        // Local state is written first so the switch moves at once, then the caller is told. No
        // result is awaited, so the switch shows the requested value whatever the caller does with
        // it.
        settingToggleRow("Kunci Biometrik", biometricLockEnabled.value, roleColor) {
            biometricLockEnabled.value = it
            onToggleBiometric(it)
        }
        // Steps run in this order: UI state, persisted flag, service start or stop, then a short
        // toast. Because the flag is persisted, SettingsScreen's initial value (which also reads
        // storageManager) shows the switch on at the next visit even when the service is not
        // running.
        settingToggleRow("Server Tablet Lokal", isTabletServerActive.value, roleColor) { enabled ->
            isTabletServerActive.value = enabled
            storageManager.saveIsTabletServerEnabled(enabled)
            if (enabled) LannotroTabletServerService.startServer(context) else LannotroTabletServerService.stopServer(context)
            Toast.makeText(
                context,
                if (enabled) "Server tablet diaktifkan" else "Server tablet dinonaktifkan",
                Toast.LENGTH_SHORT
            ).show()
        }

        // The address shows only while the switch is on. It was computed once in SettingsScreen
        // from the device IP when the screen entered composition.
        if (isTabletServerActive.value) {
            Text(text = serverEndpointUrl, color = textMuted, fontSize = 11.sp)
        }

        // These fields edit copies seeded from the caller's values. Nothing is handed over until
        // the save button below is pressed, so typing alone changes no setting.
        OutlinedTextField(
            value = editableServerUrl.value,
            onValueChange = { editableServerUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("URL Server", fontSize = 11.sp) },
            singleLine = true,
            shape = RoundedCornerShape(10.dp)
        )

        // Edited the same way as the URL field; one button saves both values together.
        OutlinedTextField(
            value = editableAnonKey.value,
            onValueChange = { editableAnonKey.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Kunci Server", fontSize = 11.sp) },
            singleLine = true,
            shape = RoundedCornerShape(10.dp)
        )

        // The URL and the key are trimmed before they are handed over.
        Button(
            onClick = { onUpdateServerUrl(editableServerUrl.value.trim(), editableAnonKey.value.trim()) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = roleColor)
        ) {
            Text("Simpan URL Server")
        }

        // Update checking is left entirely to the caller; this button only forwards the tap.
        TextButton(onClick = onCheckForUpdate) {
            Text("Cek Pembaruan Aplikasi", color = roleColor, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Sync status with a manual sync, and the ad unit code field.
 */
@Composable
private fun syncSection(
    roleColor: Color,
    isServerOnline: Boolean,
    lastSyncTime: String,
    onTriggerManualSync: () -> Unit,
    editableAdUnitCode: MutableState<String>,
    onUpdateAdUnitCode: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = "Sinkronisasi & Iklan", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        // lastSyncTime is printed exactly as passed, without formatting, and only while online.
        // Offline shows a red label without it.
        Text(
            text = if (isServerOnline) "Server online • $lastSyncTime" else "Server offline",
            color = if (isServerOnline) successGreen else dangerRed,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // A manual sync is only forwarded to the caller. This screen does not change the status
        // line itself; it changes when the caller passes new isServerOnline or lastSyncTime
        // values.
        TextButton(onClick = onTriggerManualSync) {
            Text("Sinkronkan Sekarang", color = roleColor, fontWeight = FontWeight.Bold)
        }

        OutlinedTextField(
            value = editableAdUnitCode.value,
            onValueChange = { editableAdUnitCode.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Kode Unit Iklan", fontSize = 11.sp) },
            singleLine = true,
            shape = RoundedCornerShape(10.dp)
        )
        // The value is trimmed only when saved. The field keeps whatever was typed, and the caller
        // receives the trimmed value.
        Button(
            onClick = { onUpdateAdUnitCode(editableAdUnitCode.value.trim()) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = roleColor)
        ) {
            Text("Simpan Kode Iklan")
        }
    }
}

/**
 * Entry point. It takes the user and the current server, key, ad code, sync and biometric values
 * from the caller, and reports every change through callbacks. onBack and onLogout have no
 * defaults, so every caller must supply them. The opt-in is needed for TopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    currentUser: User,
    serverUrl: String = "http://127.0.0.1:8085/api/state",
    supabaseAnonKey: String = "",
    globalAdUnitCode: String = "ca-app-pub-0000000000000000/0000000000",
    isServerOnline: Boolean = false,
    lastSyncTime: String = "",
    isBiometricInitiallyEnabled: Boolean = false,
    onToggleBiometric: (Boolean) -> Unit = {},
    onUpdateServerUrl: (String, String) -> Unit = { _, _ -> },
    onUpdateAdUnitCode: (String) -> Unit = {},
    onTriggerManualSync: () -> Unit = {},
    onCheckForUpdate: () -> Unit = {},
    onChangePassword: (newPass: String, onResult: (Boolean, String) -> Unit) -> Unit = { _, _ -> },
    onUpdateProfile: (
        newName: String,
        newEmail: String,
        newDept: String,
        newShift: String,
        newPhone: String,
        onResult: (Boolean, String) -> Unit
    ) -> Unit = { _, _, _, _, _, _ -> },
    onBack: () -> Unit,
    onLogout: () -> Unit
) {
    // This context is used for the storage manager, the service start and stop calls, the IP
    // lookup and the toasts.
    val context = LocalContext.current
    // The accent colour comes from the user's role. It tints the top bar, section icons, switch
    // tracks, text buttons and save buttons, so users with different roles see different colours.
    val accentRoleColor = Color(currentUser.role.badgeColorHex)

    // Fetch local tablet server dynamic details
    val storageManager = remember { AppStorageManager(context) }
    // The switch starts on if the service reports it is running or the stored flag is set. For
    // example, a running service with the flag off still shows on. It is remembered without a key,
    // so this is read once per entry into composition.
    val isTabletServerActive = remember {
        mutableStateOf(LannotroTabletServerService.isServerRunning || storageManager.isTabletServerEnabled())
    }
    // The IP and the URL built from it are remembered without keys, so they are computed once and
    // are not refreshed while the screen stays composed.
    val deviceIp = remember { LannotroTabletServerService.getDeviceIp(context) }
    val tabletServerUrl = remember { "http://$deviceIp:8085/api/state" }

    // States for form toggles/switches
    val notifEnabled = remember { mutableStateOf(true) }
    val autoGpsCheckEnabled = remember { mutableStateOf(true) }
    // Keyed on the parameter: if the caller passes a different value, the state is recreated from
    // it and replaces a local toggle. Otherwise the switch keeps its own value across
    // recompositions.
    val localBiometricEnabled = remember(isBiometricInitiallyEnabled) { mutableStateOf(isBiometricInitiallyEnabled) }

    // Input fields configuration status
    val customServerUrl = remember(serverUrl) { mutableStateOf(serverUrl) }
    // Each editable copy, together with the server URL one above, is keyed on its source
    // parameter. When the caller supplies a new URL, key or ad code, the field resets to it and
    // discards unsaved typing.
    val customSupabaseKey = remember(supabaseAnonKey) { mutableStateOf(supabaseAnonKey) }
    val customAdUnitCode = remember(globalAdUnitCode) { mutableStateOf(globalAdUnitCode) }

    // States for changing password dialog
    val showPasswordDialog = remember { mutableStateOf(false) }
    // The dialog fields live here, not inside the dialog, so accountSection can reset them before
    // opening and changePasswordClick can read and clear them.
    val newPassword = remember { mutableStateOf("") }
    val confirmNewPassword = remember { mutableStateOf("") }
    // Despite its name, this holds any result message, success included. The dialog and the card's
    // statusMessage both colour it by its wording.
    val passwordChangeError = remember { mutableStateOf<String?>(null) }
    val isChangingPassword = remember { mutableStateOf(false) }

    // States for self edit profile dialog
    val showEditProfileDialog = remember { mutableStateOf(false) }
    // These five fields are keyed on currentUser, so passing a different User reseeds them. The
    // edit button in settingsSection also reseeds them on every opening.
    val editName = remember(currentUser) { mutableStateOf(currentUser.name) }
    val editEmail = remember(currentUser) { mutableStateOf(currentUser.email) }
    val editDept = remember(currentUser) { mutableStateOf(currentUser.department) }
    val editShift = remember(currentUser) { mutableStateOf(currentUser.shift) }
    val editPhone = remember(currentUser) { mutableStateOf(currentUser.phoneNumber) }
    // Holds validation errors and the caller's messages alike. Because settingsSection shows it
    // too, a success message outlives the dialog.
    val editProfileError = remember { mutableStateOf<String?>(null) }
    val isEditingProfile = remember { mutableStateOf(false) }

    // The dialogs are declared before the Scaffold but are drawn in their own windows, so their
    // position here does not affect layout. Each one shows only while its flag is true.
    if (showEditProfileDialog.value) {
        // Outside taps and back presses are ignored while a save is pending, which matches the
        // disabled cancel button.
        AlertDialog(
            onDismissRequest = { if (!isEditingProfile.value) showEditProfileDialog.value = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Default.ManageAccounts, contentDescription = null, tint = accentRoleColor)
                    Spacer(Modifier.width(8.dp))
                    Text(text = "Edit Profil Pegawai", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text("Perubahan data akan langsung tersimpan dan di-update ke database server laptop Anda.", color = textMuted, fontSize = 11.sp)
                    
                    OutlinedTextField(
                        value = editName.value,
                        onValueChange = { editName.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { nameLabel() },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    OutlinedTextField(
                        value = editEmail.value,
                        onValueChange = { editEmail.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { emailLabel() },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    OutlinedTextField(
                        value = editDept.value,
                        onValueChange = { editDept.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { deptLabel() },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    OutlinedTextField(
                        value = editShift.value,
                        onValueChange = { editShift.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { shiftLabel() },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    OutlinedTextField(
                        value = editPhone.value,
                        onValueChange = { editPhone.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { phoneLabel() },
                        placeholder = { phonePlaceholder() },
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    // A successful save closes the dialog, so in practice this in-dialog text
                    // shows validation errors and failure messages. It uses the same wording-based
                    // colouring as statusMessage.
                    if (editProfileError.value != null) {
                        Text(
                            text = editProfileError.value!!,
                            color = if (editProfileError.value!!.contains("berhasil", ignoreCase = true)) successGreen else dangerRed,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        saveProfileClick(onUpdateProfile, editName, editEmail, editProfileError, isEditingProfile, editDept, editShift, editPhone, showEditProfileDialog)
                    },
                    enabled = !isEditingProfile.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentRoleColor)
                ) {
                    saveProfileLabel(isEditingProfile)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showEditProfileDialog.value = false },
                    enabled = !isEditingProfile.value
                ) {
                    cancelLabel()
                }
            }
        )
    }

    // Unlike the profile dialog, this one stays open after a successful change:
    // changePasswordClick clears the fields and leaves the flag set.
    if (showPasswordDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isChangingPassword.value) showPasswordDialog.value = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Default.LockReset, contentDescription = null, tint = accentRoleColor)
                    Spacer(Modifier.width(8.dp))
                    Text(text = "Ganti Sandi Akun", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The explanation names the current user and role so it is clear which
                    // account's password will change.
                    Text("Ubah kata sandi akun ${currentUser.name} (${currentUser.role}). Sandi akan langsung di-update ke database server laptop Anda.", color = textMuted, fontSize = 12.sp)
                    
                    // Both password fields mask input and request a password keyboard. Their
                    // values sit in parent state so changePasswordClick can compare them.
                    OutlinedTextField(
                        value = newPassword.value,
                        onValueChange = { newPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { newPasswordLabel() },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    OutlinedTextField(
                        value = confirmNewPassword.value,
                        onValueChange = { confirmNewPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { confirmPasswordLabel() },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp)
                    )

                    // Because this dialog stays open after success, both green success messages
                    // and red errors appear here.
                    if (passwordChangeError.value != null) {
                        Text(
                            text = passwordChangeError.value!!,
                            color = if (passwordChangeError.value!!.contains("berhasil", ignoreCase = true)) successGreen else dangerRed,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        changePasswordClick(onChangePassword, newPassword, passwordChangeError, confirmNewPassword, isChangingPassword)
                    },
                    enabled = !isChangingPassword.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentRoleColor)
                ) {
                    savePasswordLabel(isChangingPassword)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showPasswordDialog.value = false },
                    enabled = !isChangingPassword.value
                ) {
                    passwordCancelLabel()
                }
            }
        )
    }

    // The top bar uses the accent colour. innerPadding keeps content below the bar, and the 18dp
    // padding is applied before verticalScroll, so it frames the scrolling area instead of
    // scrolling with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    topBarTitle()
                },
                navigationIcon = {
                    topBarNavigationIcon(onBack)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = accentRoleColor,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = surfaceBg
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(18.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {


            // Section: User & Role Info
            Card(
                modifier = Modifier.fillMaxWidth().shadow(4.dp, RoundedCornerShape(18.dp)),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, cardBorderLight)
            ) {
                // editProfileError is passed as the card's status message, which is how a save
                // result is still visible after the profile dialog closes.
                settingsSection(accentRoleColor, currentUser, editProfileError, editName, editEmail, editDept, editShift, editPhone, showEditProfileDialog)
            }

            // Section: Account Personalization
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                border = BorderStroke(1.dp, cardBorderLight)
            ) {
                // The card and the password dialog share the same states, so a message left by the
                // last attempt shows in the card until the dialog is opened again.
                accountSection(accentRoleColor, passwordChangeError, newPassword, confirmNewPassword, showPasswordDialog)
            }

            // Section: Server & Cloud Synchronizers
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                border = BorderStroke(1.dp, cardBorderLight)
            ) {
                // Arguments are positional and must follow serverSection's parameter order.
                // tabletServerUrl fills serverEndpointUrl, and the last two states fill the URL
                // and key fields.
                serverSection(
                    accentRoleColor,
                    onCheckForUpdate,
                    notifEnabled,
                    autoGpsCheckEnabled,
                    localBiometricEnabled,
                    onToggleBiometric,
                    context,
                    isTabletServerActive,
                    storageManager,
                    tabletServerUrl,
                    onUpdateServerUrl,
                    customServerUrl,
                    customSupabaseKey
                )
            }

            // The ad code field in this card resets whenever globalAdUnitCode changes, because its
            // state is keyed on that parameter above.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                border = BorderStroke(1.dp, cardBorderLight)
            ) {
                // The online flag and sync time come straight from the parameters, so this card
                // changes only when the caller recomposes the screen with new values.
                syncSection(accentRoleColor, isServerOnline, lastSyncTime, onTriggerManualSync, customAdUnitCode, onUpdateAdUnitCode)
            }

            // Logout Main Button
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
            ) {
                // Logout calls onLogout directly, without a confirmation step, and ignores any
                // dialog flags that are set.
                logoutLabel()
            }

            // Start.io banner at bottom
            StartIoBannerAd(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 4.dp)
            )
        }
    }
}
