/*
 * Shows a list of app release notes, and lets IT and admin users record a new release in a dialog.
 * The screen keeps no copy of the data. It draws the `changelogs` list it is given and reports
 * additions and deletions through callbacks, so the list only changes when the caller passes in a
 * new one. Remembered local state drives the dialog: the floating button prefills the version
 * fields from the current list and opens it, the text fields edit that state, and the confirm
 * button turns it into an `AppChangelogItem` and closes the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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

import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.SurfaceBg
import com.lannotro.staffcontrol.ui.theme.TextDark
import com.lannotro.staffcontrol.ui.theme.TextMuted

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The whole screen is tinted with `roleColor`: the top bar, the floating button, the version
 * label, the dialog icon and the confirm button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppUpdateChangelogScreen(
    currentUser: User,
    changelogs: List<AppChangelogItem>,
    onAddNewChangelog: (AppChangelogItem) -> Unit,
    onDeleteChangelog: (String) -> Unit,
    onBack: () -> Unit
) {
    val roleColor = Color(0xFF0284C7)
    // Only the IT and ADMIN roles see the floating button and the delete icons. For every other
    // role the screen is read-only, and nothing else opens the dialog.
    val isItOrAdmin = currentUser.role == UserRole.IT || currentUser.role == UserRole.ADMIN
    
    // These values live in `remember`, not `rememberSaveable`. They survive recomposition but are
    // lost when the activity is recreated, for example on rotation.
    var showAddDialog by remember { mutableStateOf(false) }
    // These starting values match what the prefill code below computes for an empty list: 147 + 1
    // = 148 and 1.0 + 0.1 = 1.1.
    var inputVersionCode by remember { mutableStateOf("148") }
    var inputVersionName by remember { mutableStateOf("1.1") }
    var inputTitle by remember { mutableStateOf("") }
    var inputChangesText by remember { mutableStateOf("") }
    // The button's prefill does not reset the download link or the mandatory flag. They keep
    // whatever was entered in the previous dialog until the user edits them.
    var inputDownloadUrl by remember { mutableStateOf("") }
    var inputIsMandatory by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = SurfaceBg,
        topBar = {
            TopAppBar(
                title = { Text("Riwayat Pembaruan Aplikasi", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, null, tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = roleColor, titleContentColor = Color.White)
            )
        },
        floatingActionButton = {
            if (isItOrAdmin) {
                // The prefill reads `changelogs` when the button is clicked. For example, with
                // codes 150 and 152 and names "1.4" and "1.9", it fills in 153 and "2.0". A name
                // that cannot be parsed counts as 0.0, so a list holding only such names gives
                // "0.1". The "%.1f" format rounds away float noise such as 1.2000000000000002. It
                // also makes "1.10" parse as 1.1 and become "1.2".
                ExtendedFloatingActionButton(
                    text = { Text("Catat Rilis", fontWeight = FontWeight.Bold) },
                    icon = { Icon(Icons.Filled.Add, null) },
                    onClick = {
                        // Prefill the next version from the latest entry
                        val v = (changelogs.maxOfOrNull { it.versionCode } ?: 147) + 1
                        val c = (changelogs.maxOfOrNull { it.versionName.toDoubleOrNull() ?: 0.0 } ?: 1.0) + 0.1
                        inputVersionName = String.format(Locale.US, "%.1f", c)
                        inputVersionCode = v.toString()
                        inputTitle = ""
                        inputChangesText = ""
                        showAddDialog = true
                    },
                    containerColor = roleColor,
                    contentColor = Color.White
                )
            }
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // `item.id` is used as the lazy list key. Compose requires keys to be unique, so two
            // items with the same id in `changelogs` make the list throw.
            items(changelogs, key = { it.id }) { item ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                            // The label takes the remaining width through its weight. This pushes
                            // the date and delete icon to the right edge without squeezing them.
                            Text("Versi ${item.versionName} (${item.versionCode})", fontSize = 12.sp, fontWeight = FontWeight.Black, color = roleColor, modifier = Modifier.weight(1f))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(item.releaseDate, fontSize = 10.sp, color = TextMuted, fontWeight = FontWeight.Bold)
                                if (isItOrAdmin) {
                                    Spacer(Modifier.width(4.dp))
                                    // Deletion is immediate, with no confirmation step. The card
                                    // only disappears once the caller supplies a list without that
                                    // id.
                                    IconButton(onClick = { onDeleteChangelog(item.id) }, modifier = Modifier.size(24.dp)) {
                                        Icon(Icons.Filled.Delete, "Hapus", tint = Color.Red, modifier = Modifier.size(18.dp))
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(item.title, fontSize = 15.sp, fontWeight = FontWeight.Black, color = TextDark)
                        Spacer(Modifier.height(4.dp))
                        // Each change is drawn as its own bulleted line. An empty `changes` list
                        // leaves this text empty under the title.
                        Text(item.changes.joinToString("\n") { "• $it" }, fontSize = 12.sp, color = TextMuted)
                    }
                }
            }
        }
    }

    // The dialog sits outside the `Scaffold` and shows while `showAddDialog` is true. Tapping
    // outside or pressing cancel only closes it. The typed text stays in state until the next
    // button click resets it.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { 
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Update, null, tint = roleColor)
                    Spacer(Modifier.width(8.dp))
                    Text("Catat Rilis Pembaruan Aplikasi", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold) 
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // This explanatory note is static text and is not stored with the entry.
                    Text(
                        "Setiap perubahan aplikasi Nusa Workforce dicatat ke riwayat sistem agar dapat ditinjau oleh IT & Manajemen.",
                        color = TextMuted, fontSize = 11.sp
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(value = inputVersionName, onValueChange = { inputVersionName = it }, modifier = Modifier.weight(1f), label = { Text("Versi") }, singleLine = true)
                        // Any text is accepted here. When it is saved, a value that is not an
                        // integer falls back to 148.
                        OutlinedTextField(value = inputVersionCode, onValueChange = { inputVersionCode = it }, modifier = Modifier.weight(1f), label = { Text("Kode Versi") }, singleLine = true)
                    }

                    OutlinedTextField(value = inputTitle, onValueChange = { inputTitle = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Judul Rilis") }, placeholder = { Text("Contoh: Perbaikan absensi") }, singleLine = true)
                    // Changes are saved one per line; blank lines are dropped.
                    OutlinedTextField(value = inputChangesText, onValueChange = { inputChangesText = it }, modifier = Modifier.fillMaxWidth().height(110.dp), label = { Text("Daftar Perubahan") }, placeholder = { Text("Tulis satu perubahan per baris") })
                    // The link is stored exactly as typed. This screen does not check or open it.
                    OutlinedTextField(value = inputDownloadUrl, onValueChange = { inputDownloadUrl = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Link Unduhan APK") }, placeholder = { Text("https://") }, singleLine = true)

                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox value is copied into `isMandatory` on save. This screen
                        // only stores that flag and does not enforce it.
                        Checkbox(checked = inputIsMandatory, onCheckedChange = { inputIsMandatory = it })
                        Spacer(Modifier.width(6.dp))
                        Text("Wajibkan Update (Karyawan harus pasang update untuk melanjutkan)", color = TextDark, fontSize = 11.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (inputTitle.isNotBlank() && inputChangesText.isNotBlank()) {
                            // Saving is allowed only when the title and the change text are not
                            // blank. Otherwise the tap does nothing and the dialog stays open. The
                            // id comes from the current millisecond, so two saves in the same
                            // millisecond would share an id. Each line of change text is trimmed
                            // before blank lines are removed, so "  fix login  " is saved as "fix
                            // login". The release date is today's date in the device's default
                            // time zone, written as year-month-day.
                            onAddNewChangelog(
                                AppChangelogItem(
                                    id = "ch-${System.currentTimeMillis()}",
                                    versionCode = inputVersionCode.toIntOrNull() ?: 148,
                                    versionName = inputVersionName,
                                    title = inputTitle,
                                    changes = inputChangesText.lines().map { it.trim() }.filter { it.isNotBlank() },
                                    downloadUrl = inputDownloadUrl,
                                    isMandatory = inputIsMandatory,
                                    author = currentUser.name,
                                    releaseDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                                )
                            )
                            // The dialog closes right after the callback is called, whether or not
                            // the caller keeps the entry. The input fields are not cleared here.
                            showAddDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = roleColor)
                ) { Text("Simpan Rilis", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Batal") } }
        )
    }
}
