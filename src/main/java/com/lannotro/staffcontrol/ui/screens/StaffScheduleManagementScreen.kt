/*
 * Shows and edits one store's weekly staff shifts for a single selected weekday, and lets the user
 * manage custom master shifts and remove staff. getEffectiveShiftForDay turns a user and a day
 * into the label the list shows, preferring a matching daily schedule row over the user's standing
 * shift. The screen keeps its UI state in remembered MutableState values, and several of them are
 * handed as holder objects to helper actions so those helpers read and write the same values the
 * screen renders. Changes leave the screen only through the callback parameters. Three dialogs
 * (day shift editor, master shift creator, delete confirmation) each open when their own state
 * value is set and close when it is cleared.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.MasterShift
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Shift efektif staf pada hari tertentu dari jadwal harian
internal fun getEffectiveShiftForDay(staffSchedules: List<StaffSchedule>, user: User, day: String): String {
    // find returns the first matching row, so if a user has two rows for the same day only the
    // first in list order counts. The day compare ignores case, so a stored "senin" matches
    // "Senin".
    val schedule = staffSchedules.find { it.userId == user.id && it.dayOfWeek.equals(day, ignoreCase = true) }
    if (schedule != null) {
        // An off-day row yields the literal "LIBUR", whatever shift name or times it also carries;
        // the list below spots this through a case-insensitive contains("libur").
        if (schedule.isOffDay) return "LIBUR"
        // A blank shift name on a working row gets a generic label instead of an empty string.
        val nameStr = schedule.shiftName.ifBlank { "Shift Harian" }
        // Times are appended only when both are filled. Example: name "Shift Pagi", 08:00 and
        // 17:00 give "Shift Pagi (08:00 - 17:00)"; if the end time is blank the result is just
        // "Shift Pagi".
        return if (schedule.startTime.isBlank() || schedule.endTime.isBlank()) {
            nameStr
        } else {
            "$nameStr (${schedule.startTime} - ${schedule.endTime})"
        }
    }
    // Fallback ke column standard staff.shift jika belum jadwal harian
    return user.shift
}

// ---- Mengeksplorasi & Menjadwalkan Shift per Hari & Unassigned Staff & Purge Data Staf ----
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffScheduleManagementScreen(
    currentUser: User,
    usersList: List<User>,
    masterShifts: List<MasterShift> = emptyList(),
    staffSchedules: List<StaffSchedule> = emptyList(),
    onUpdateUserShift: (String, String, List<String>) -> Unit = { _, _, _ -> },
    onSaveDaySchedule: (String, String, String, String, Boolean) -> Unit = { _, _, _, _, _ -> },
    onSaveMasterShift: (MasterShift) -> Unit = {},
    onDeleteMasterShift: (String) -> Unit = {},
    onDeleteStaff: (String, String) -> Unit = { _, _ -> },
    onBack: () -> Unit
) {
    // One fixed accent colour reused for the top bar, the selected shift option, dialog icons and
    // confirm buttons.
    val themeColor = Color(0xFF1E3A8A)
    
    // Daftar Hari Aktif Seminggu
    val daysOfWeek = listOf("Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")
    // Computed once for as long as this composable stays in the composition, using the Indonesian
    // full weekday name so it can be matched against daysOfWeek. It is not refreshed if the screen
    // stays open across midnight.
    val currentDayName = remember {
        val fmt = SimpleDateFormat("EEEE", Locale("id", "ID"))
        fmt.format(Date())
    }
    // Starts on today's weekday when the formatted name matches a list entry ignoring case; any
    // name that matches none falls back to "Senin".
    val selectedDayState = remember { mutableStateOf(daysOfWeek.find { it.equals(currentDayName, ignoreCase = true) } ?: "Senin") }
    // Both the State holder and a delegated var are kept: the var is read in this body, while the
    // holder is passed to the card and the save action so their writes change the same value and
    // trigger recomposition here.
    var selectedDay by selectedDayState
    
    // Dialog states for administrative configurations
    val editingStaffForShiftState = remember { mutableStateOf<User?>(null) }
    var editingStaffForShift by editingStaffForShiftState
    // Holds the shift text the dialog will save; it is filled from the row the user tapped and
    // then changed by the option buttons or the text field.
    val staffNewShiftInputState = remember { mutableStateOf("") }
    var staffNewShiftInput by staffNewShiftInputState
    // Working/off toggle inside the dialog, seeded from the tapped row's off status.
    val staffIsOffOnSelectedDayState = remember { mutableStateOf(false) }
    var staffIsOffOnSelectedDay by staffIsOffOnSelectedDayState
    
    // Fields of the create-master-shift dialog. They are not cleared after a save, so reopening
    // the dialog shows the last typed values.
    var showAddMasterShiftDialog by remember { mutableStateOf(false) }
    var newMasterShiftName by remember { mutableStateOf("") }
    var newMasterShiftStart by remember { mutableStateOf("08:00") }
    var newMasterShiftEnd by remember { mutableStateOf("17:00") }
    var newMasterShiftDesc by remember { mutableStateOf("") }
    
    // Setting this to a user opens the delete confirmation; the deletion itself only runs from
    // that dialog's confirm button.
    var deletingStaffTarget by remember { mutableStateOf<User?>(null) }

    // Preset-preset standard jam kerja
    val defaultShifts = remember {
        // Built-in presets with fixed ids MS-1 to MS-4. They are never passed to onSaveMasterShift
        // or onDeleteMasterShift, and they always appear ahead of stored shifts in the picker.
        listOf(
            MasterShift("MS-1", "Shift Pagi", "08:00", "17:00", description = "Reguler Pagi"),
            MasterShift("MS-2", "Shift Siang", "12:00", "21:00", description = "Reguler Siang"),
            MasterShift("MS-3", "Shift Middle", "10:00", "19:00", description = "Pertengahan"),
            MasterShift("MS-4", "Full Day", "09:00", "21:00", description = "Jadwal Penuh")
        )
    }
    
    // distinctBy keeps the first item per name, so a stored master shift named exactly like a
    // preset (case-sensitive) is hidden and the preset's times are shown instead. The list is
    // rebuilt only when masterShifts changes.
    val combinedShifts = remember(masterShifts) {
        (defaultShifts + masterShifts).distinctBy { it.name }
    }

    // Filter staf toko ini
    val storeStaffList = remember(usersList, currentUser) {
        // With no store on the current user, the list is limited by role instead of store: only
        // the four roles named below pass, from every store.
        usersList.filter { user ->
            if (currentUser.storeId != null) {
                // When the user has a store, this keeps everyone from that store, and no one else.
                user.storeId == currentUser.storeId
            } else {
                user.role == UserRole.PROMOTOR || user.role == UserRole.MAGANG || user.role == UserRole.STAFF || user.role == UserRole.SUPERVISOR
            }
        }
    }
    
    // Sort karyawan berdasarkan hari terpilih
    val sortedStaffOnDay = remember(storeStaffList, selectedDay) {
        // Sorting on a Boolean puts false first, so staff whose offDays include the selected day
        // sink to the bottom. sortedWith is stable, so each group keeps usersList order. Only
        // user.offDays drives this; an off-day schedule row does not move anyone.
        storeStaffList.sortedWith(compareBy { user ->
            user.offDays.any { it.equals(selectedDay, ignoreCase = true) }
        })
    }

    // The top bar's "Buat" action opens the master shift dialog; the body is a single LazyColumn
    // of the weekly card, the day header and one card per staff member.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Jadwal Staf", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { StaffScheduleManagementBackIcon(onBack) },
                actions = {
                    Row(
                        modifier = Modifier.clickable { showAddMasterShiftDialog = true },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.AddCircle, null, tint = Color.White)
                        Spacer(Modifier.width(8.dp))
                        Text("Buat", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = themeColor
                )
            )
        },
        containerColor = surfaceBg
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Weekly grid: a day header picks selectedDay, a cell opens that staff member's day
            item {
                // The weekly card receives the raw state holders, so picking a day there changes
                // selectedDay, which re-sorts and relabels the list below, and opening a cell
                // fills the same dialog state the list rows use.
                Card(colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, cardBorderLight)) {
                    StaffScheduleCardContent(
                        storeStaffList, themeColor, daysOfWeek, currentDayName, selectedDayState, editingStaffForShiftState,
                        staffSchedules, staffNewShiftInputState, staffIsOffOnSelectedDayState
                    )
                }
            }

            // DAFTAR MANAJEMEN STAF (Hari Terpilih)
            item {
                // Header and hint text follow selectedDay, so they change when the weekly card
                // switches the day.
                Text(
                    "Pengaturan Shift Hari $selectedDay",
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 15.sp,
                    color = textDark
                )
                Text(
                    "Tentukan shift hari $selectedDay. Karyawan yang belum atau lupa dijadwalkan akan ditandai secara visual.",
                    fontSize = 11.sp,
                    color = textMuted,
                    lineHeight = 15.sp
                )
            }

            // Shown when the store or role filter leaves nobody, which happens for an empty
            // usersList as well.
            if (sortedStaffOnDay.isEmpty()) {
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, cardBorderLight)
                    ) {
                        Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) {
                            Text("Belum ada data staf di toko ini.", fontSize = 13.sp)
                        }
                    }
                }
            } else {
                // Keys use the user id so a row keeps its identity when re-sorting moves it; ids
                // must be unique within the list, as LazyColumn rejects duplicate keys.
                items(sortedStaffOnDay, key = { it.id }) { staff ->
                    val shiftStr = getEffectiveShiftForDay(staffSchedules, staff, selectedDay)
                    // A row counts as off when the effective label contains "libur" in any case,
                    // which covers an off-day schedule row, a fallback user.shift or a shift name
                    // holding that word, or when the user's offDays lists the selected day.
                    val isLibur = shiftStr.contains("libur", ignoreCase = true) || staff.offDays.any { it.equals(selectedDay, ignoreCase = true) }
                    // Any schedule row for the day counts as scheduled, whether it is a working or
                    // an off row. In the colour and badge choices below, being off wins over being
                    // unscheduled.
                    val isScheduled = staffSchedules.any { it.userId == staff.id && it.dayOfWeek.equals(selectedDay, ignoreCase = true) }
                    
                    // Three cases: off, then unscheduled, then the normal card border for a
                    // scheduled working day.
                    val staffBorderColor = if (isLibur) Color(0xFFFCA5A5) 
                                           else if (!isScheduled) Color(0xFFFBBF24) 
                                           else cardBorderLight
                    val staffBgColor = if (isLibur) Color(0xFFFFF7F7) 
                                       else if (!isScheduled) Color(0xFFFFFDF5) 
                                       else Color.White

                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Tapping a row opens the editor for that staff member and seeds
                                // the dialog fields from what the row currently shows.
                                editingStaffForShift = staff
                                // Isi input dengan nama shift saat ini (bersihkan format waktu jika ada)
                                val namePart = if (shiftStr.contains("(")) {
                                    shiftStr.substring(0, shiftStr.indexOf("(")).trim()
                                } else {
                                    shiftStr.trim()
                                }
                                staffNewShiftInput = namePart
                                // The dialog's toggle starts from the same combined off test used
                                // for the row colour, so a day listed in offDays opens as off even
                                // without an off-day schedule row.
                                staffIsOffOnSelectedDay = isLibur
                            },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = staffBgColor),
                        border = BorderStroke(1.dp, staffBorderColor)
                    ) {
                        Column {
                            Row(
                                modifier = Modifier.padding(14.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(staff.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = textDark)
                                    Spacer(Modifier.height(3.dp))
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Role badge: MAGANG gets its own colours, every other
                                        // role shares one style.
                                        Surface(
                                            shape = RoundedCornerShape(4.dp),
                                            color = if (staff.role == UserRole.MAGANG) Color(0xFFDCFCE7) else Color(0xFFE0E7FF)
                                        ) {
                                            Text(
                                                staff.role.displayName,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (staff.role == UserRole.MAGANG) successGreen else Color(0xFF4338CA),
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                            )
                                        }
                                        Spacer(Modifier.width(6.dp))
                                        // Store name is preferred; when it is null the line falls
                                        // back to showing the raw store id.
                                        Text(staff.storeName ?: "Store ID: ${staff.storeId}", fontSize = 9.5.sp, color = textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    }
                                }
                                // Right column: a status badge chosen by the same off /
                                // unscheduled / scheduled precedence as the card colours, then the
                                // shift label.
                                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    // Label Status (Terjadwal / Belum Terjadwal / Libur)
                                    if (isLibur) {
                                        Surface(shape = RoundedCornerShape(4.dp), color = dangerRed) {
                                            Text("LIBUR HARI INI", color = Color.White, fontSize = 8.5.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp))
                                        }
                                    } else if (!isScheduled) {
                                        Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFF59E0B)) {
                                            Text("⚠️ BELUM TERJADWAL", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp))
                                        }
                                    } else {
                                        Surface(shape = RoundedCornerShape(4.dp), color = successGreen) {
                                            Text("✓ TERJADWAL", color = Color.White, fontSize = 8.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp))
                                        }
                                    }
                                    
                                    // Label colour follows the same three cases as the badge above
                                    // it.
                                    val shiftColor = if (isLibur) dangerRed else if (!isScheduled) Color(0xFFB45309) else themeColor
                                    
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The shown text is the effective label, so an unscheduled
                                        // user displays their standing user.shift even while
                                        // flagged as not scheduled.
                                        Text(shiftStr, color = shiftColor, fontWeight = FontWeight.Bold, fontSize = 11.sp, textAlign = TextAlign.End)
                                        
                                        // Only ADMIN and HRD users can open the staff delete
                                        // dialog.
                                        if (currentUser.role == UserRole.ADMIN || currentUser.role == UserRole.HRD) {
                                            Spacer(Modifier.width(4.dp))
                                            // The delete button only sets the target; nothing is
                                            // removed until the confirmation dialog is accepted.
                                            IconButton(
                                                onClick = { deletingStaffTarget = staff },
                                                modifier = Modifier.size(24.dp)
                                            ) {
                                                Icon(
                                                    Icons.Default.Delete,
                                                    contentDescription = "Hapus Personil Staf",
                                                    tint = dangerRed,
                                                    modifier = Modifier.size(14.dp)
                                                )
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

    // Dialog Pengaturan Shift Harian Staf
    if (editingStaffForShift != null) {
        // The null check above guarantees a value here; copying it into a local lets every lambda
        // in the dialog refer to the same user for this composition.
        val staff = editingStaffForShift!!
        // Saving goes through StaffScheduleSaveAction: the day's schedule, then the user's off days.
        AlertDialog(
            onDismissRequest = StaffScheduleDismissEditAction(editingStaffForShiftState),
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.EditCalendar, null, tint = themeColor)
                    Spacer(Modifier.width(8.dp))
                    // Title follows selectedDay, so the dialog edits whichever day is selected at
                    // the moment it is shown.
                    Text("Atur Jadwal Hari $selectedDay", fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFEFF6FF)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(staff.name, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        }
                    }

                    Text("Status Kehadiran Hari $selectedDay:", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textDark)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tombol Masuk
                        Button(
                            onClick = { staffIsOffOnSelectedDay = false },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (!staffIsOffOnSelectedDay) successGreen else surfaceBg,
                                contentColor = if (!staffIsOffOnSelectedDay) Color.White else textMuted
                            )
                        ) { Text("Kerja (WFO)", fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                        
                        // Tombol Libur
                        Button(
                            onClick = { staffIsOffOnSelectedDay = true },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (staffIsOffOnSelectedDay) dangerRed else surfaceBg,
                                contentColor = if (staffIsOffOnSelectedDay) Color.White else textMuted
                            )
                        ) { Text("Libur", fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                    }

                    // Shift choices are only offered for a working day; an off day shows a notice
                    // instead.
                    if (!staffIsOffOnSelectedDay) {
                        HorizontalDivider(color = cardBorderLight)
                        Text("Pilih Shift Kerja Hari $selectedDay:", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textDark)
                        
                        // Lists presets first, then stored master shifts not shadowed by a preset
                        // name.
                        combinedShifts.forEach { master ->
                            val optionLabel = "${master.name} (${master.startTime} - ${master.endTime})"
                            // Selection is a case-insensitive substring test on the input text, so
                            // more than one option can light up. Example: input "Shift Pagi"
                            // highlights a preset "Shift Pagi" and also any stored shift named
                            // just "Pagi".
                            val isSelected = staffNewShiftInput.contains(master.name, ignoreCase = true)
                            
                            // Picking an option stores name plus times, e.g. "Shift Middle (10:00
                            // -19:00)", whereas a row tap seeds the name only; the saved text can
                            // take either form depending on the path.
                            OutlinedButton(
                                onClick = { staffNewShiftInput = optionLabel },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    containerColor = if (isSelected) themeColor.copy(alpha = 0.12f) else Color.Transparent,
                                    contentColor = if (isSelected) themeColor else textDark
                                ),
                                border = BorderStroke(1.dp, if (isSelected) themeColor else cardBorderLight)
                            ) {
                                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                    Column {
                                        Text(master.name, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                        Text("${master.startTime} - ${master.endTime}", fontSize = 9.sp)
                                    }
                                    if (isSelected) Icon(Icons.Default.CheckCircle, null, tint = themeColor, modifier = Modifier.size(16.dp))
                                }
                            }
                        }

                        // Free text edits the same value the option buttons write, so typing
                        // replaces any picked option and the highlight updates from what is typed.
                        OutlinedTextField(
                            value = staffNewShiftInput,
                            onValueChange = { staffNewShiftInput = it },
                            label = { Text("Atau ketik Shift Manual") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    } else {
                        // Off-day notice; no shift input is shown while the toggle is on Libur.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFFFEE2E2)
                        ) {
                            Text("Staf libur pada hari $selectedDay", modifier = Modifier.padding(12.dp), fontSize = 12.sp, color = textDark)
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = StaffScheduleSaveAction(
                        staff, onSaveDaySchedule, onUpdateUserShift, staffIsOffOnSelectedDayState, staffNewShiftInputState,
                        selectedDayState, editingStaffForShiftState
                    ),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = themeColor)
                ) { Text("Simpan Shift") }
            },
            dismissButton = {
                TextButton(onClick = StaffScheduleDismissEditAction(editingStaffForShiftState)) { Text("Batal", color = textMuted) }
            }
        )
    }

    // Dialog Buat Master Shift Baru Kustom
    if (showAddMasterShiftDialog) {
        // The dialog closes on outside tap, Batal, or a save with a non-blank name.
        AlertDialog(
            onDismissRequest = { showAddMasterShiftDialog = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.AddCircle, null, tint = themeColor)
                    Spacer(Modifier.width(8.dp))
                    Text("Buat Master Shift Baru", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only stored master shifts are listed with a delete button; presets never
                    // appear here. Each delete calls onDeleteMasterShift at once, with no
                    // confirmation step.
                    masterShifts.forEach { master ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${master.name} (${master.startTime} - ${master.endTime})", fontSize = 12.sp, modifier = Modifier.weight(1f))
                            IconButton(onClick = { onDeleteMasterShift(master.id) }) { Icon(Icons.Default.Delete, "Hapus ${master.name}", tint = dangerRed) }
                        }
                    }
                    Text("Tentukan nama shift dan jam operasional:", fontSize = 12.sp, color = textMuted)
                    // The name is the only required field; it is also what combinedShifts
                    // deduplicates on and what the day editor matches against.
                    OutlinedTextField(
                        value = newMasterShiftName,
                        onValueChange = { newMasterShiftName = it },
                        label = { Text("Nama Shift") },
                        placeholder = { Text("Contoh: Shift Sabtu Ahad (Weekend)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Start and end are plain text fields pre-filled with 08:00 and 17:00.
                        OutlinedTextField(
                            value = newMasterShiftStart,
                            onValueChange = { newMasterShiftStart = it },
                            label = { Text("Mulai (08:00)") },
                            placeholder = { Text("08:00") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = newMasterShiftEnd,
                            onValueChange = { newMasterShiftEnd = it },
                            label = { Text("Selesai (17:00)") },
                            placeholder = { Text("17:00") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                    }
                    OutlinedTextField(
                        value = newMasterShiftDesc,
                        onValueChange = { newMasterShiftDesc = it },
                        label = { Text("Keterangan / Deskripsi") },
                        placeholder = { Text("Contoh: Operasional Libur Akhir Pekan") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (newMasterShiftName.isNotBlank()) {
                            // Each custom shift gets its own id. The start and end times are passed
                            // as typed, with no format check. A blank name leaves the button
                            // without effect and the dialog open.
                            onSaveMasterShift(
                                MasterShift(
                                    id = "MS-CUSTOM-${System.currentTimeMillis()}",
                                    storeId = currentUser.storeId,
                                    name = newMasterShiftName,
                                    startTime = newMasterShiftStart,
                                    endTime = newMasterShiftEnd,
                                    description = newMasterShiftDesc
                                )
                            )
                            // Closing happens only inside the non-blank branch, after the save
                            // callback has been called.
                            showAddMasterShiftDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = themeColor)
                ) { Text("Simpan Shift Master") }
            },
            dismissButton = {
                TextButton(onClick = { showAddMasterShiftDialog = false }) { Text("Batal", color = textMuted) }
            }
        )
    }

    // Dialog Konfirmasi Purge / Hapus Total Data Personil Staf
    if (deletingStaffTarget != null) {
        // The null check above guarantees a value; the local keeps id and name fixed for the
        // callback below.
        val targetStaff = deletingStaffTarget!!
        // The title slot holds only an empty Spacer, so all the wording sits in the text body.
        AlertDialog(
            onDismissRequest = { deletingStaffTarget = null },
            title = { Spacer(Modifier) },
            text = {
                Text(
                    "Hapus ${targetStaff.name} (${targetStaff.role.displayName}) dari daftar penjadwalan & shift?\n\nAkun, jadwal shift, izin, dan riwayat absen orang ini akan dihapus agar daftar penjadwalan tidak rancu.",
                    fontSize = 12.sp,
                    color = textDark
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        onDeleteStaff(targetStaff.id, targetStaff.name)
                        deletingStaffTarget = null
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
                ) { Text("Ya, Hapus Personil Staf") }
            },
            dismissButton = {
                TextButton(onClick = { deletingStaffTarget = null }) { Text("Batal", color = textMuted) }
            }
        )
    }
}
