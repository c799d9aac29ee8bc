package com.lannotro.staffcontrol

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.ChatMessage
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.InAppCallSession
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.MasterShift
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.ui.screens.CustomerEntryScreen
import com.lannotro.staffcontrol.ui.screens.FollowUpWhatsAppScreen
import com.lannotro.staffcontrol.ui.screens.LiveTrackingScreen
import com.lannotro.staffcontrol.ui.screens.LoginScreen
import com.lannotro.staffcontrol.ui.screens.OperationalActionRows
import com.lannotro.staffcontrol.ui.screens.StockManagementScreen
import com.lannotro.staffcontrol.ui.screens.StoreManagementScreen
import com.lannotro.staffcontrol.ui.screens.operationalActionsFor
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.CloudDatabaseState
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.LocationUtils
import com.lannotro.staffcontrol.util.TrustedTimeManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration

/**
 * The list parameters default to each state's value at call time, before the coroutine starts. A
 * caller can pass a freshly changed list that has not reached its state yet.
 */
internal fun pushToOnlineServer(
        scope: CoroutineScope,
        usersState: MutableState<List<User>>,
        tasksState: MutableState<List<StaffTask>>,
        attendanceState: MutableState<List<AttendanceRecord>>,
        leavesState: MutableState<List<LeaveRequest>>,
        salesState: MutableState<List<SalesReport>>,
        leadsState: MutableState<List<FollowUpLead>>,
        storesState: MutableState<List<Store>>,
        punishmentsState: MutableState<List<AdPunishment>>,
        changelogsState: MutableState<List<AppChangelogItem>>,
        internLogbooksState: MutableState<List<InternLogbook>>,
        customerEntriesState: MutableState<List<PromotorCustomerEntry>>,
        chatMessagesState: MutableState<List<ChatMessage>>,
        masterShiftsState: MutableState<List<MasterShift>>,
        staffSchedulesState: MutableState<List<StaffSchedule>>,
        storeStocksState: MutableState<List<StoreStockItem>>,
        callSessionState: MutableState<InAppCallSession?>,
        cloudSyncRepo: CloudSyncService,
        isSyncing: MutableState<Boolean>,
        isServerOnline: MutableState<Boolean>,
        lastSyncTime: MutableState<String>,
        users: List<User> = usersState.value,
        tasks: List<StaffTask> = tasksState.value,
        attendance: List<AttendanceRecord> = attendanceState.value,
        leaves: List<LeaveRequest> = leavesState.value,
        sales: List<SalesReport> = salesState.value,
        leads: List<FollowUpLead> = leadsState.value,
        stores: List<Store> = storesState.value,
        punishments: List<AdPunishment> = punishmentsState.value,
        changelogs: List<AppChangelogItem> = changelogsState.value,
        internLogbooks: List<InternLogbook> = internLogbooksState.value,
        customerEntries: List<PromotorCustomerEntry> = customerEntriesState.value,
        chatMessages: List<ChatMessage> = chatMessagesState.value,
        masterShifts: List<MasterShift> = masterShiftsState.value,
        staffSchedules: List<StaffSchedule> = staffSchedulesState.value,
        storeStocks: List<StoreStockItem> = storeStocksState.value,
        callSession: InAppCallSession? = callSessionState.value
    ) {
        scope.launch {
            // This is set inside the coroutine, so the flag turns true only once the launched
            // block runs, not at the call.
            isSyncing.value = true
            // Make sure the mandatory release entry is always part of the pushed changelogs
            val currentVersion = 110
            // The release entry is added only when no changelog has versionCode 110. The match is
            // by versionCode, not id, so an existing entry with that code is pushed unchanged,
            // whatever its content.
            val finalChangelogs = if (changelogs.any { it.versionCode == currentVersion }) {
                changelogs
            } else {
                val autoReleaseNotes = listOf(
                    "Tampilan Seluruh Data Jadwal Ramping Horizontal: Tampilan tabel jadwal staf memanjang ke samping, ringkas, rapi, dan responsif.",
                    "Sistem Pop-up Update Real-Time: Pemeriksaan update otomatis berkala di latar belakang sehingga notifikasi langsung muncul seketika saat rilis tersedia.",
                    "Sinkronisasi Data Karyawan & Jadwal Otomatis: Karyawan yang telah dihapus otomatis bersih dari seluruh jadwal shift.",
                    "Pelacakan Live Lokasi GPS Real-Time Akurat."
                )
                val newCl = AppChangelogItem(
                    id = "release_v110_mandatory",
                    versionCode = currentVersion,
                    versionName = "6.1",
                    releaseDate = "30 November 2026",
                    title = "Acme Staff Control v6.1 (Mandatory Force Update)",
                    changes = autoReleaseNotes,
                    downloadUrl = "https://downloads.acme-staff.example/releases/download/install/AcmeStaffControl-Release.apk",
                    isMandatory = true
                )
                // The generated entry goes at the head of the pushed list. It is only sent to the
                // server; changelogsState itself is not updated here.
                listOf(newCl) + changelogs
            }

            // changelogs is always finalChangelogs, never the raw list.
            val cloudState = CloudDatabaseState(
                users = users,
                tasks = tasks,
                attendance = attendance,
                leaves = leaves,
                sales = sales,
                followUpLeads = leads,
                stores = stores,
                punishments = punishments,
                changelogs = finalChangelogs,
                internLogbooks = internLogbooks,
                customerEntries = customerEntries,
                chatMessages = chatMessages,
                activeCallSession = callSession,
                masterShifts = masterShifts,
                staffSchedules = staffSchedules,
                storeStocks = storeStocks
            )
            val result = cloudSyncRepo.pushToServer(cloudState)
            
            if (result.isSuccess) {
                // The success value is cast to String and used as the sync timestamp, with a fixed
                // label appended.
                val timestamp = result.getOrNull() as String
                isServerOnline.value = true
                lastSyncTime.value = "$timestamp WIB (Live Server)"
            } else {
                // On failure only the online flag changes; lastSyncTime keeps the last successful
                // value.
                isServerOnline.value = false
            }
            // Cleared after both the success and failure branches, once pushToServer has returned.
            isSyncing.value = false
        }
    }

// Treats the device location as enabled when either GPS or network provider is on; on errors it assumes enabled
internal fun checkDeviceGpsEnabled(context: Context): Boolean {
    return try {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough. For example, GPS off with network location on still returns
        // true.
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (e: Exception) {
        true
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OSM tile servers refuse osmdroid's default user agent; set before any MapView is made.
        Configuration.getInstance().userAgentValue = packageName
        if (AppStorageManager(this).isTabletServerEnabled()) {
            LannotroTabletServerService.startServer(this)
        }
        setContent {
            MaterialTheme {
                AppNavigation()
            }
        }
    }
}

private val requiredPermissions = buildList {
    add(Manifest.permission.ACCESS_FINE_LOCATION)
    add(Manifest.permission.ACCESS_COARSE_LOCATION)
    add(Manifest.permission.CAMERA)
    add(Manifest.permission.RECORD_AUDIO)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * Holds the app's state, loaded from AppStorageManager, and shows the screen for currentScreen.
 */
@Composable
fun AppNavigation() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val storage = remember { AppStorageManager(context) }
    val cloudService = remember { CloudSyncService(storage) }
    val dateFormat = remember { SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")) }
    val backStack = remember { mutableStateListOf<CurrentScreen>() }

    val isDeviceGpsEnabled = remember { mutableStateOf(checkDeviceGpsEnabled(context)) }
    val missingPermissions = remember { mutableStateOf(appNavigationGetMissingPermissions(requiredPermissions, context)) }
    val loggedInUser = remember { mutableStateOf<User?>(null) }
    val currentScreen = remember { mutableStateOf(CurrentScreen.LOGIN) }
    val appUpdateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val isDownloadingUpdate = remember { mutableStateOf(false) }
    val downloadedApkReady = remember { mutableStateOf<File?>(null) }
    val isSyncing = remember { mutableStateOf(false) }
    val isServerOnline = remember { mutableStateOf(false) }
    val lastSyncTime = remember { mutableStateOf("") }
    val seenMessageIds = remember { mutableStateOf(mutableSetOf<String>()) }
    val serverUrl = remember { mutableStateOf(storage.loadServerUrl()) }

    val usersList = remember { mutableStateOf(storage.loadUsers()) }
    val tasks = remember { mutableStateOf(storage.loadTasks()) }
    val attendanceHistory = remember { mutableStateOf(storage.loadAttendance()) }
    val leaveRequests = remember { mutableStateOf(storage.loadLeaveRequests()) }
    val salesReports = remember { mutableStateOf(storage.loadSalesReports()) }
    val followUpLeads = remember { mutableStateOf(storage.loadFollowUpLeads()) }
    val stores = remember { mutableStateOf(storage.loadStores()) }
    val punishments = remember { mutableStateOf(storage.loadPunishments()) }
    val changelogs = remember { mutableStateOf(storage.loadChangelog()) }
    val internLogbooks = remember { mutableStateOf(storage.loadInternLogbooks()) }
    val customerEntries = remember { mutableStateOf(storage.loadCustomerEntries()) }
    val chatMessages = remember { mutableStateOf(storage.loadChatMessages()) }
    val masterShifts = remember { mutableStateOf(storage.loadMasterShifts()) }
    val staffSchedules = remember { mutableStateOf(storage.loadStaffSchedules()) }
    val storeStocks = remember { mutableStateOf(storage.loadStoreStocks()) }
    val activeCallSession = remember { mutableStateOf<InAppCallSession?>(null) }

    // Each change sets its state first, so the push reads the new lists from the states.
    val pushAll: () -> Unit = {
        pushToOnlineServer(
            scope, usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores,
            punishments, changelogs, internLogbooks, customerEntries, chatMessages, masterShifts, staffSchedules,
            storeStocks, activeCallSession, cloudService, isSyncing, isServerOnline, lastSyncTime
        )
    }
    val pull: () -> Unit = {
        pullFromOnlineServer(
            scope, cloudService, isSyncing, storage, dateFormat, seenMessageIds, context, isServerOnline, lastSyncTime,
            usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores, punishments,
            internLogbooks, customerEntries, loggedInUser, chatMessages, masterShifts, staffSchedules, storeStocks,
            activeCallSession, changelogs, appUpdateInfo, isDownloadingUpdate, downloadedApkReady, showUpdateDialog
        )
    }
    val navigateTo: (CurrentScreen) -> Unit = { appNavigationNavigateTo(backStack, currentScreen, it) }
    val navigateBack: () -> Unit = { appNavigationNavigateBack(backStack, currentScreen, loggedInUser) }
    val logOut: () -> Unit = {
        loggedInUser.value = null
        storage.saveLastLoggedInUserId("")
        backStack.clear()
        currentScreen.value = CurrentScreen.LOGIN
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        missingPermissions.value = appNavigationGetMissingPermissions(requiredPermissions, context)
    }

    LaunchedEffect(Unit) {
        TrustedTimeManager.syncTrustedTimeAsync()
        pull()
    }
    // A logged-in device sends its position to the server for live tracking.
    LaunchedEffect(loggedInUser.value?.id) {
        loggedInUser.value?.let { LocationUtils.getDeviceCurrentLocation(context, LocationRefreshHandler(scope, cloudService, it.id)) }
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                isDeviceGpsEnabled.value = checkDeviceGpsEnabled(context)
                missingPermissions.value = appNavigationGetMissingPermissions(requiredPermissions, context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner.lifecycle, observer)
    }
    DisposableEffect(Unit) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = ServerNetworkCallback(
            cloudService, scope, storage, isSyncing, dateFormat, seenMessageIds, context, isServerOnline, lastSyncTime,
            usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores, punishments,
            internLogbooks, customerEntries, loggedInUser, chatMessages, masterShifts, staffSchedules, storeStocks,
            activeCallSession, changelogs, appUpdateInfo, isDownloadingUpdate, downloadedApkReady, showUpdateDialog, serverUrl
        )
        manager?.registerDefaultNetworkCallback(callback)
        NetworkCallbackDisposable(manager, callback, context)
    }

    BackHandler { if (backStack.isEmpty() && currentScreen.value in setOf(CurrentScreen.LOGIN, CurrentScreen.DASHBOARD)) FinishAppAction(context)() else navigateBack() }

    when (currentScreen.value) {
        CurrentScreen.LOGIN -> LoginScreen(
            initialIdentifier = storage.loadRememberedIdentifier(),
            initialPassword = storage.loadRememberedPassword(),
            initialRememberMe = storage.isRememberLoginEnabled(),
            isSyncing = isSyncing.value,
            isBiometricEnabled = storage.isBiometricEnabled(),
            onBiometricLogin = {},
            onLogin = { identifier, password, rememberMe, onResult ->
                scope.launch {
                    appNavigationSync(
                        cloudService, isSyncing, storage, context,
                        onCallback = { ok, user, message ->
                            if (ok && user != null) {
                                storage.saveRememberedCredentials(identifier, password, rememberMe)
                                storage.saveLastLoggedInUserId(user.id)
                                loggedInUser.value = user
                                backStack.clear()
                                currentScreen.value = CurrentScreen.DASHBOARD
                            }
                            onResult(message)
                        },
                        isServerOnline, usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads,
                        stores, punishments, identifier, password, scope, changelogs, internLogbooks, customerEntries,
                        chatMessages, masterShifts, staffSchedules, storeStocks, activeCallSession, lastSyncTime
                    )
                }
            }
        )
        CurrentScreen.DASHBOARD -> loggedInUser.value?.let { user ->
            val rows = operationalActionsFor(user.role, navigateTo).chunked(4)
            LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
                items(rows.size) { OperationalActionRows(rows, it) }
            }
        }
        CurrentScreen.STORE_MANAGEMENT -> loggedInUser.value?.let { user ->
            val saveStores: (List<Store>) -> Unit = { stores.value = it; storage.saveStores(it); pushAll() }
            StoreManagementScreen(
                user, usersList.value, stores.value,
                onAddStore = { saveStores(stores.value + it) },
                onUpdateStore = { store -> saveStores(stores.value.map { if (it.id == store.id) store else it }) },
                onDeleteStore = { id -> saveStores(stores.value.filter { it.id != id }) },
                onAssignStaffToStore = { userId, storeId, _ ->
                    val storeName = stores.value.find { it.id == storeId }?.name
                    usersList.value = usersList.value.map { if (it.id == userId) it.copy(storeId = storeId.ifBlank { null }, storeName = storeName) else it }
                    storage.saveUsers(usersList.value)
                    pushAll()
                },
                onBack = navigateBack
            )
        }
        CurrentScreen.STOCK_MANAGEMENT -> loggedInUser.value?.let { user ->
            StockManagementScreen(user, stores.value, storeStocks.value, onSaveStocks = { list, message ->
                storeStocks.value = list
                storage.saveStoreStocks(list)
                pushAll()
                message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            }, onBack = navigateBack)
        }
        CurrentScreen.CUSTOMER_ENTRY -> loggedInUser.value?.let { user ->
            CustomerEntryScreen(user, customerEntries.value, onAddCustomerEntry = {
                customerEntries.value = customerEntries.value + it
                storage.saveCustomerEntries(customerEntries.value)
                pushAll()
            }, onBack = navigateBack)
        }
        CurrentScreen.FOLLOWUP_WA -> loggedInUser.value?.let { user ->
            FollowUpWhatsAppScreen(
                user, followUpLeads.value,
                onAddNewLead = {
                    followUpLeads.value = followUpLeads.value + it
                    storage.saveFollowUpLeads(followUpLeads.value)
                    pushAll()
                },
                onUpdateLeadStatus = { id, status, time ->
                    followUpLeads.value = followUpLeads.value.map { if (it.id == id) it.copy(status = status, lastFollowUpAt = time) else it }
                    storage.saveFollowUpLeads(followUpLeads.value)
                    pushAll()
                },
                onBack = navigateBack
            )
        }
        CurrentScreen.LIVE_TRACKING -> loggedInUser.value?.let { user ->
            LiveTrackingScreen(user, usersList.value, stores.value, onRefreshLocations = {
                LocationUtils.getDeviceCurrentLocation(context, LocationRefreshHandler(scope, cloudService, user.id))
                pull()
            }, onBack = navigateBack)
        }
        else -> {}
    }

    if (loggedInUser.value != null && missingPermissions.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Izin Diperlukan") },
            text = { Text("Aplikasi membutuhkan izin lokasi, kamera, mikrofon, dan notifikasi untuk absensi dan panggilan.") },
            confirmButton = { TextButton(onClick = PermissionRequestAction(permissionLauncher, missingPermissions)) { Text("Izinkan") } },
            dismissButton = { TextButton(onClick = OpenAppSettingsAction(context)) { Text("Buka Pengaturan") } }
        )
    } else if (loggedInUser.value != null && !isDeviceGpsEnabled.value) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("GPS Mati") },
            text = { Text("Aktifkan Lokasi (GPS) di HP Anda untuk absensi dan pelacakan.") },
            confirmButton = { TextButton(onClick = CheckGpsAction(context, isDeviceGpsEnabled)) { Text("Cek Lagi") } },
            dismissButton = { TextButton(onClick = OpenLocationSettingsAction(context)) { Text("Buka Pengaturan") } }
        )
    }
}
