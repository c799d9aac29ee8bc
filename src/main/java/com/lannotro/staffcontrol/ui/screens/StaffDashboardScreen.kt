package com.lannotro.staffcontrol.ui.screens

import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.components.ClockStatusLabel
import com.lannotro.staffcontrol.ui.components.MonthNavigationRow
import com.lannotro.staffcontrol.ui.components.selectDay
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.util.LocationUtils
import com.lannotro.staffcontrol.util.TrustedTimeManager
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay

private val weekDays = listOf("Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")

/**
 * The staff home: profile, stats, the clock card with its GPS and selfie dialogs, the attendance
 * calendar, the weekly schedule and the operational grid. Records are dated with [dateFormat] and
 * handed whole to [onAttendanceChange].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffDashboardScreen(
    currentUser: User,
    attendanceHistory: List<AttendanceRecord>,
    tasks: List<StaffTask>,
    stores: List<Store>,
    dateFormat: SimpleDateFormat,
    operationalActions: List<OperationalGridItem>,
    onAttendanceChange: (List<AttendanceRecord>) -> Unit,
    onNavigateToRoleMenu: () -> Unit = NoOpNavigateToRoleMenu,
    onNavigateToServerControl: () -> Unit = NoOpNavigateToServerControl,
    onNavigateToStockManagement: () -> Unit = NoOpNavigateToStockManagement,
    onNavigateToGps: () -> Unit = NoOpNavigateToGps
) {
    val context = LocalContext.current
    val showMyScheduleDetailDialog = remember { mutableStateOf(false) }
    val showCalendarAttendanceDialog = remember { mutableStateOf(false) }
    val isLocationFetching = remember { mutableStateOf(true) }
    val currentGpsLat = remember { mutableDoubleStateOf(0.0) }
    val currentGpsLng = remember { mutableDoubleStateOf(0.0) }
    val currentGpsAccuracy = remember { mutableFloatStateOf(0f) }
    val isClockInAction = remember { mutableStateOf(true) }
    val capturedPhotoBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val capturedPhotoBase64 = remember { mutableStateOf<String?>(null) }
    val scheduledEndTimeStr = remember { mutableStateOf("18:00") }
    val showEarlyDepartureWarningDialog = remember { mutableStateOf(false) }
    val showCameraVerificationDialog = remember { mutableStateOf(false) }
    val showInAppCameraView = remember { mutableStateOf(false) }
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    val jakartaHm = remember { SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") } }
    val nowMillis = remember { mutableLongStateOf(TrustedTimeManager.getTrustedCurrentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowMillis.longValue = TrustedTimeManager.getTrustedCurrentTimeMillis()
        }
    }

    val store = stores.find { it.id == currentUser.storeId }
    val (storeLat, storeLng, storeRadius) = storeTarget(store)
    LaunchedEffect(isLocationFetching.value) {
        if (isLocationFetching.value) LocationUtils.getDeviceCurrentLocation(context) {
            currentGpsLat.doubleValue = it.latitude
            currentGpsLng.doubleValue = it.longitude
            currentGpsAccuracy.floatValue = it.accuracy
            isLocationFetching.value = false
        }
    }
    val currentDistanceMeters = LocationUtils.calculateDistanceMeters(currentGpsLat.doubleValue, currentGpsLng.doubleValue, storeLat, storeLng).toInt()
    val isWithinAllowedRadius = !isLocationFetching.value && currentDistanceMeters <= storeRadius

    val currentDate = dateFormat.format(Date(nowMillis.longValue))
    val todayRecord = attendanceHistory.lastOrNull { it.userId == currentUser.id && it.date == currentDate }
    val isClockedIn = todayRecord != null && todayRecord.clockOutTime == null
    val isAlreadyCompletedToday = todayRecord?.clockOutTime != null
    // Clock-out stays locked for 10 minutes after the clock-in.
    val remainingCooldownSeconds = if (isClockedIn) (600 - (nowMillis.longValue - todayRecord!!.clockInTimestamp) / 1000).coerceAtLeast(0L) else 0L
    val totalPresentDays = attendanceHistory.filter { it.userId == currentUser.id }.distinctBy { it.date }.size
    val activeTasksCount = tasks.count { it.targetRole == currentUser.role && it.status != TaskStatus.SELESAI }

    val onToggleClockInOut: (String, String, String) -> Unit = { time, photoBase64, gps ->
        val now = TrustedTimeManager.getTrustedCurrentDate()
        val nowHm = jakartaHm.format(now)
        onAttendanceChange(
            if (todayRecord == null) {
                attendanceHistory + AttendanceRecord(
                    id = "ATT-${currentUser.id}-${now.time}",
                    userId = currentUser.id,
                    userName = currentUser.name,
                    date = dateFormat.format(now),
                    clockInTime = time,
                    clockOutTime = null,
                    clockInLocation = store?.name ?: "Kantor Pusat",
                    clockInPhotoBase64 = photoBase64,
                    clockInCoordinates = gps,
                    clockInTimestamp = now.time,
                    attendanceStatus = if (currentUser.scheduleIn.let { it != null && nowHm > it }) "TERLAMBAT" else "TEPAT WAKTU"
                )
            } else {
                attendanceHistory.map {
                    if (it.id != todayRecord.id) it else it.copy(
                        clockOutTime = time,
                        clockOutLocation = store?.name ?: "Kantor Pusat",
                        clockOutPhotoBase64 = photoBase64,
                        clockOutCoordinates = gps,
                        isEarlyDeparture = nowHm < scheduledEndTimeStr.value
                    )
                }
            }
        )
    }

    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }.toByteArray()
            capturedPhotoBitmap.value = bitmap
            capturedPhotoBase64.value = Base64.encodeToString(jpeg, Base64.NO_WRAP)
        }
    }
    LaunchedEffect(showInAppCameraView.value) {
        if (showInAppCameraView.value) {
            showInAppCameraView.value = false
            cameraLauncher.launch(null)
        }
    }

    Scaffold(
        containerColor = surfaceBg,
        topBar = {
            TopAppBar(
                title = { Text("Dashboard", fontWeight = FontWeight.Bold) },
                actions = { Surface(Modifier.padding(end = 12.dp), shape = RoundedCornerShape(20.dp), color = Color.White) { OnDutyStatusText(isClockedIn)() } }
            )
        }
    ) { innerPadding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp),
            content = StaffDashboardLazyContent(
                currentUser, operationalActions, currentUser.role.badgeColorHex, showMyScheduleDetailDialog, onNavigateToRoleMenu,
                onNavigateToServerControl, context, onNavigateToStockManagement, totalPresentDays, activeTasksCount,
                isWithinAllowedRadius, currentDistanceMeters, onNavigateToGps, showCalendarAttendanceDialog, isClockedIn,
                remainingCooldownSeconds, isAlreadyCompletedToday, currentDate, todayRecord?.clockInTime ?: "-- : -- : --",
                todayRecord?.clockOutTime ?: "-- : -- : --", isLocationFetching, currentGpsLat, currentGpsLng, currentGpsAccuracy,
                isClockInAction, capturedPhotoBitmap, capturedPhotoBase64, scheduledEndTimeStr, showEarlyDepartureWarningDialog,
                showCameraVerificationDialog
            )
        )
    }

    if (showEarlyDepartureWarningDialog.value) {
        val isEarly = jakartaHm.format(TrustedTimeManager.getTrustedCurrentDate()) < scheduledEndTimeStr.value
        AlertDialog(
            onDismissRequest = DismissEarlyDepartureWarningAction(showEarlyDepartureWarningDialog),
            title = { Text(if (isEarly) "Pulang Lebih Awal?" else "Absen Pulang") },
            text = {
                Text(
                    if (isEarly) "Jadwal pulang Anda pukul ${scheduledEndTimeStr.value} WIB. Pulang sekarang akan dicatat sebagai pulang lebih awal."
                    else "Lanjutkan verifikasi selfie untuk absen pulang."
                )
            },
            confirmButton = { TextButton(onClick = ConfirmEarlyDepartureAction(showEarlyDepartureWarningDialog, showCameraVerificationDialog)) { Text("Tetap Pulang") } },
            dismissButton = { TextButton(onClick = DismissEarlyDepartureWarningAction(showEarlyDepartureWarningDialog)) { Text("Batal") } }
        )
    }

    if (showCameraVerificationDialog.value) {
        val resetCamera = ResetCameraStateAction(showCameraVerificationDialog, capturedPhotoBitmap, capturedPhotoBase64)
        AlertDialog(
            onDismissRequest = resetCamera,
            title = { Text(if (isClockInAction.value) "Verifikasi Absen Masuk" else "Verifikasi Absen Pulang") },
            text = {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        if (isLocationFetching.value) "Mencari lokasi GPS..."
                        else "Jarak ke ${store?.name ?: "kantor"}: ${currentDistanceMeters}m (akurasi ±${currentGpsAccuracy.floatValue.toInt()}m)",
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    val photo = capturedPhotoBitmap.value
                    if (photo != null) {
                        Image(photo.asImageBitmap(), "Foto selfie", Modifier.size(160.dp), contentScale = ContentScale.Crop)
                    } else {
                        Button(onClick = OpenInAppCameraAction(showInAppCameraView)) {
                            ClockButtonContent(isAlreadyCompletedToday, isClockedIn, remainingCooldownSeconds > 0L, remainingCooldownSeconds)
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = ClockInOutAction(
                        isWithinAllowedRadius, context, currentDistanceMeters, timeFormat, onToggleClockInOut, capturedPhotoBase64,
                        currentGpsLat, currentGpsLng, showCameraVerificationDialog, capturedPhotoBitmap
                    )
                ) { ClockInButtonLabel(isWithinAllowedRadius, currentDistanceMeters, isClockInAction) }
            },
            dismissButton = { TextButton(onClick = resetCamera) { Text("Batal") } }
        )
    }

    if (showMyScheduleDetailDialog.value) {
        val todayName = SimpleDateFormat("EEEE", Locale("id", "ID")).format(Date(nowMillis.longValue))
        AlertDialog(
            onDismissRequest = { showMyScheduleDetailDialog.value = false },
            title = { Text("Jadwal Mingguan Saya") },
            text = {
                Column {
                    weekDays.forEach { day ->
                        DayCellContent(currentUser.offDays.any { it.equals(day, ignoreCase = true) }, day.equals(todayName, ignoreCase = true), day, currentUser)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showMyScheduleDetailDialog.value = false }) { Text("Tutup") } }
        )
    }

    if (showCalendarAttendanceDialog.value) {
        AttendanceCalendarDialog(currentUser, attendanceHistory, dateFormat, showCalendarAttendanceDialog)
    }
}

/** A month of the user's attendance, Monday first; a day's click shows its in/out times and status. */
@Composable
private fun AttendanceCalendarDialog(
    currentUser: User,
    attendanceHistory: List<AttendanceRecord>,
    dateFormat: SimpleDateFormat,
    showCalendarAttendanceDialog: MutableState<Boolean>
) {
    val calendarMonth = remember { mutableStateOf(Calendar.getInstance()) }
    val selectedDayRecord = remember { mutableStateOf<AttendanceRecord?>(null) }
    val selectedDayNumber = remember { mutableStateOf<Int?>(null) }
    val month = calendarMonth.value.clone() as Calendar
    month.set(Calendar.DAY_OF_MONTH, 1)
    val monthTitle = SimpleDateFormat("MMMM yyyy", Locale("id", "ID")).format(month.time)
    val leadingBlanks = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
    val recordsByDay = (1..month.getActualMaximum(Calendar.DAY_OF_MONTH)).associateWith { day ->
        month.set(Calendar.DAY_OF_MONTH, day)
        val date = dateFormat.format(month.time)
        attendanceHistory.lastOrNull { it.userId == currentUser.id && it.date == date }
    }
    val close = { showCalendarAttendanceDialog.value = false }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Kalender Kehadiran") },
        text = {
            Column {
                MonthNavigationRow(monthTitle, calendarMonth, selectedDayRecord, selectedDayNumber)
                (List(leadingBlanks) { null } + recordsByDay.keys).chunked(7).forEach { week ->
                    Row(Modifier.fillMaxWidth()) {
                        for (i in 0 until 7) {
                            val day = week.getOrNull(i)
                            Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                                if (day != null) {
                                    val record = recordsByDay[day]
                                    Box(
                                        Modifier.fillMaxSize()
                                            .background(
                                                when {
                                                    day == selectedDayNumber.value -> Color(0xFFBFDBFE)
                                                    record != null -> Color(0xFFDCFCE7)
                                                    else -> Color.Transparent
                                                },
                                                CircleShape
                                            )
                                            .clickable { selectDay(day, record, selectedDayNumber, selectedDayRecord) },
                                        contentAlignment = Alignment.Center
                                    ) { Text("$day", fontSize = 12.sp) }
                                }
                            }
                        }
                    }
                }
                selectedDayNumber.value?.let { day ->
                    val record = selectedDayRecord.value
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            if (record == null) "$day $monthTitle: tidak ada absensi"
                            else "$day $monthTitle: ${record.clockInTime ?: "--"} - ${record.clockOutTime ?: "--"}",
                            Modifier.weight(1f),
                            fontSize = 12.sp
                        )
                        if (record != null) ClockStatusLabel(selectedDayRecord)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = close) { Text("Tutup") } }
    )
}
