/*
 * Main activity and top-level navigation for the staff app, keeping every shared data list in
 * Compose state seeded from local storage. Each change saves one list locally and pushes a full
 * snapshot of all lists to the online server through pushToOnlineServer. While a user is logged
 * in, a polling loop pulls fresh data. Pushes are serialized by pushMutex, and the polling loop
 * waits on the shared isSyncing flag, so a pull and a push never overlap. AppNavigation picks one
 * screen from currentScreen and backStack, then draws the update dialog, call overlay, emergency
 * alarm and permission or GPS dialogs over it.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.CallStatus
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
import com.lannotro.staffcontrol.model.SubmissionReviewStatus
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.ui.screens.AppUpdateChangelogScreen
import com.lannotro.staffcontrol.ui.screens.AttendanceHistoryScreen
import com.lannotro.staffcontrol.ui.screens.CustomerEntryScreen
import com.lannotro.staffcontrol.ui.screens.FollowUpWhatsAppScreen
import com.lannotro.staffcontrol.ui.screens.HeadStoreJobdeskConfigScreen
import com.lannotro.staffcontrol.ui.screens.InAppCallOverlay
import com.lannotro.staffcontrol.ui.screens.InternLogbookScreen
import com.lannotro.staffcontrol.ui.screens.LeaveRequestManagementScreen
import com.lannotro.staffcontrol.ui.screens.LiveTrackingScreen
import com.lannotro.staffcontrol.ui.screens.LoginScreen
import com.lannotro.staffcontrol.ui.screens.GpsValidationScreen
import com.lannotro.staffcontrol.ui.screens.MonthlyExcelExportScreen
import com.lannotro.staffcontrol.ui.screens.OperationalActionRows
import com.lannotro.staffcontrol.ui.screens.OwnerMemberRegistrationScreen
import com.lannotro.staffcontrol.ui.screens.PromotorRegistrationScreen
import com.lannotro.staffcontrol.ui.screens.PunishmentScreen
import com.lannotro.staffcontrol.ui.screens.RoleManagementScreen
import com.lannotro.staffcontrol.ui.screens.SettingsScreen
import com.lannotro.staffcontrol.ui.screens.StaffChatCallScreen
import com.lannotro.staffcontrol.ui.screens.StaffDashboardScreen
import com.lannotro.staffcontrol.ui.screens.StaffScheduleManagementScreen
import com.lannotro.staffcontrol.ui.screens.StockManagementScreen
import com.lannotro.staffcontrol.ui.screens.StoreManagementScreen
import com.lannotro.staffcontrol.ui.screens.TaskListScreen
import com.lannotro.staffcontrol.ui.screens.operationalActionsFor
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.CloudDatabaseState
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.EmergencyDeviceAlarmManager
import com.lannotro.staffcontrol.util.LocationUtils
import com.lannotro.staffcontrol.util.MonthlyAttendanceExcelExporter
import com.lannotro.staffcontrol.util.TrustedTimeManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.osmdroid.config.Configuration

/**
 * Shared by every caller of pushToOnlineServer in the module. Pushes started from different
 * screens or callbacks queue on this lock and run in launch order.
 */
internal val pushMutex = Mutex()

/** How long a logged-in app waits between its pulls (tests that seed the server stretch it). */
internal var pullIntervalMillis = 5_000L

/**
 * The list parameters default to the current values of their states. Defaults are evaluated when
 * the function is called, before the coroutine launches, so a push carries the lists as they were
 * at call time, even if it waits on the lock while newer changes arrive. Callers pass explicit
 * lists only to push something other than the current state.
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
        // Pushes go out one at a time in call order, so an older payload never lands after a newer
        // one; on IO, so the lock is released even when the screen's main thread is gone.
        scope.launch(Dispatchers.IO) { pushMutex.withLock {
            // Raised for the whole push so the polling loop in AppNavigation, which waits for this
            // flag to drop, never pulls while a push is in flight.
            isSyncing.value = true
            // Make sure the mandatory release entry is always part of the pushed changelogs
            val currentVersion = 110
            // The release entry is matched by versionCode alone. If any item already has code 110,
            // the list goes out unchanged. Otherwise the generated item is prepended, so an empty
            // changelog list is pushed as a one-item list.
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
                // Prepending keeps the mandatory release first in the pushed list, ahead of every
                // existing entry.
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
            // The server receives the whole snapshot of every list each time, not just the one
            // that changed.
            val result = cloudSyncRepo.pushToServer(cloudState)
            
            // On failure only the online flag drops. lastSyncTime keeps the time of the last
            // successful push, so the settings screen still shows when data last reached the
            // server.
            if (result.isSuccess) {
                val timestamp = result.getOrNull() as String
                isServerOnline.value = true
                lastSyncTime.value = "$timestamp WIB (Live Server)"
            } else {
                isServerOnline.value = false
            }
            isSyncing.value = false
        } }
    }

// Treats the device location as enabled when either GPS or network provider is on; on errors it assumes enabled
internal fun checkDeviceGpsEnabled(context: Context): Boolean {
    // A missing service or a provider check that throws falls into the catch. Reporting enabled
    // there keeps the blocking GPS dialog in AppNavigation from appearing when the state cannot be
    // read.
    return try {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (e: Exception) {
        true
    }
}

/**
 * Extends FragmentActivity rather than ComponentActivity because the login screen casts its
 * context to FragmentActivity for the biometric prompt.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OSM tile servers refuse osmdroid's default user agent; set before any MapView is made.
        Configuration.getInstance().userAgentValue = packageName
        // The embedded server is started before the UI is set, and only when storage says
        // tablet-server mode is on.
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

/**
 * Built once, when the file's top-level values initialize. POST_NOTIFICATIONS exists only from API
 * 33, so older devices are never asked for it.
 */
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
    // Every state below is held with remember, so it lives as long as this composition and is
    // rebuilt from storage only when the activity recreates its content.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val storage = remember { AppStorageManager(context) }
    val cloudService = remember { CloudSyncService(storage) }
    // Indonesian-locale day-month-year format, shared with the pull and network-callback paths for
    // the dates they write.
    val dateFormat = remember { SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")) }
    // Screens already left, used by navigateBack. Login, logout and the successful login callback
    // clear it so that back from the dashboard exits the app.
    val backStack = remember { mutableStateListOf<CurrentScreen>() }

    // Read once here, then refreshed on every resume and by the GPS dialog's recheck button.
    val isDeviceGpsEnabled = remember { mutableStateOf(checkDeviceGpsEnabled(context)) }
    val missingPermissions = remember { mutableStateOf(getMissingPermissions(requiredPermissions, context)) }
    // Null means nobody is logged in. Every user-only screen, the polling loop and the permission
    // dialogs key off this value.
    val loggedInUser = remember { mutableStateOf<User?>(null) }
    val currentScreen = remember { mutableStateOf(CurrentScreen.LOGIN) }
    val appUpdateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val isDownloadingUpdate = remember { mutableStateOf(false) }
    val downloadedApkReady = remember { mutableStateOf<File?>(null) }
    val downloadProgress = remember { mutableIntStateOf(0) }
    val updateErrorMessage = remember { mutableStateOf<String?>(null) }
    val isSyncing = remember { mutableStateOf(false) }
    val isServerOnline = remember { mutableStateOf(false) }
    val lastSyncTime = remember { mutableStateOf("") }
    // The set is held inside a state and passed to the pull and network-callback paths, which
    // share this one instance.
    val seenMessageIds = remember { mutableStateOf(mutableSetOf<String>()) }
    // Kept in step with cloudService.serverUrl by the settings callback and handed to the network
    // callback.
    val serverUrl = remember { mutableStateOf(storage.loadServerUrl()) }

    // Each list starts from the local copy, so screens have data before the first pull answers.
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
    // Never loaded from storage. A call session exists only after a pull brings one in or this
    // device starts a call.
    val activeCallSession = remember { mutableStateOf<InAppCallSession?>(null) }

    // Each change sets its state first, so the push reads the new lists from the states.
    val pushAll: () -> Unit = {
        pushToOnlineServer(
            scope, usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores,
            punishments, changelogs, internLogbooks, customerEntries, chatMessages, masterShifts, staffSchedules,
            storeStocks, activeCallSession, cloudService, isSyncing, isServerOnline, lastSyncTime
        )
    }
    // Returns the pull's Job so the polling loop can join it before sleeping.
    val pull: () -> Job = {
        pullFromOnlineServer(
            scope, cloudService, isSyncing, storage, dateFormat, seenMessageIds, context, isServerOnline, lastSyncTime,
            usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores, punishments,
            internLogbooks, customerEntries, loggedInUser, chatMessages, masterShifts, staffSchedules, storeStocks,
            activeCallSession, changelogs, appUpdateInfo, isDownloadingUpdate, downloadedApkReady, showUpdateDialog
        )
    }
    // With no active session, copy on null leaves the session null, but the push still runs.
    val setCallStatus: (CallStatus) -> Unit = { status ->
        activeCallSession.value = activeCallSession.value?.copy(status = status)
        pushAll()
    }
    // navigateTo and navigateBack only pass the shared backStack and currentScreen to the helper
    // functions. navigateBack also gets loggedInUser.
    val navigateTo: (CurrentScreen) -> Unit = { showScreen(backStack, currentScreen, it) }
    val navigateBack: () -> Unit = { showPreviousScreen(backStack, currentScreen, loggedInUser) }
    // Clearing loggedInUser restarts the polling effect, which then returns at once, so polling
    // stops on logout. Remembered credentials are left as they are.
    val logOut: () -> Unit = {
        loggedInUser.value = null
        storage.saveLastLoggedInUserId("")
        backStack.clear()
        currentScreen.value = CurrentScreen.LOGIN
    }

    // The result map is ignored; the missing list is recomputed from the system, so partial grants
    // shrink it and denials keep the dialog up.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        missingPermissions.value = getMissingPermissions(requiredPermissions, context)
    }

    // The start-up pull does not wait for the clock sync, whose servers may take seconds to answer.
    LaunchedEffect(Unit) {
        // Runs once on first composition, before anyone logs in, so the login screen can use
        // freshly pulled users.
        pull()
        TrustedTimeManager.syncTrustedTimeAsync()
    }
    // While a user is logged in, the app pulls every few seconds, so calls, the alarm and chat show at
    // once, and sends the device's position for live tracking every twelfth pull, once it has saved:
    // on the tablet the app and its server share one storage, so a pull running meanwhile would save
    // over the position.
    LaunchedEffect(loggedInUser.value?.id) {
        // Keyed on the user id, so logging in starts the loop, switching users restarts it, and
        // logging out cancels it here.
        val user = loggedInUser.value ?: return@LaunchedEffect
        var tick = 0
        while (true) {
            // A pull returns at once while another sync runs, such as the login's binding push.
            snapshotFlow { isSyncing.value }.first { !it }
            // Joining keeps pulls strictly one after another. The delay below counts from the end
            // of a pull, not its start.
            pull().join()
            // tick starts at 0, so the first pass sends a position, then the 13th, 25th and so on.
            // At the default 5_000 ms interval that is roughly once a minute plus pull time.
            if (tick++ % 12 == 0) LocationUtils.getDeviceCurrentLocation(context, LocationRefreshHandler(scope, cloudService, user.id))
            delay(pullIntervalMillis)
        }
    }
    DisposableEffect(lifecycleOwner) {
        // Resume is when the user comes back from the system settings screens opened by the
        // dialogs below, so both GPS and permission state are re-read then.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                isDeviceGpsEnabled.value = checkDeviceGpsEnabled(context)
                missingPermissions.value = getMissingPermissions(requiredPermissions, context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned disposable is what the effect runs when the lifecycle owner changes or the
        // composition leaves.
        LifecycleObserverDisposable(lifecycleOwner.lifecycle, observer)
    }
    DisposableEffect(Unit) {
        // Registered once per composition. The callback gets the same states and services as pull,
        // plus serverUrl.
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = ServerNetworkCallback(
            cloudService, scope, storage, isSyncing, dateFormat, seenMessageIds, context, isServerOnline, lastSyncTime,
            usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads, stores, punishments,
            internLogbooks, customerEntries, loggedInUser, chatMessages, masterShifts, staffSchedules, storeStocks,
            activeCallSession, changelogs, appUpdateInfo, isDownloadingUpdate, downloadedApkReady, showUpdateDialog, serverUrl
        )
        // If the system returns no ConnectivityManager, nothing is registered, and the disposable
        // receives the null manager.
        manager?.registerDefaultNetworkCallback(callback)
        NetworkCallbackDisposable(manager, callback, context)
    }

    // Back exits the app only on an empty back stack while on login or the dashboard.
    // FinishAppAction returns a function that is invoked at once. Every other case goes to
    // navigateBack.
    BackHandler { if (backStack.isEmpty() && currentScreen.value in setOf(CurrentScreen.LOGIN, CurrentScreen.DASHBOARD)) FinishAppAction(context)() else navigateBack() }

    // Screens that need a user render through let, so with no logged-in user they draw nothing.
    // Server control and monthly export take the nullable user instead.
    when (currentScreen.value) {
        CurrentScreen.LOGIN -> LoginScreen(
            initialIdentifier = storage.loadRememberedIdentifier(),
            initialPassword = storage.loadRememberedPassword(),
            initialRememberMe = storage.isRememberLoginEnabled(),
            isSyncing = isSyncing.value,
            isBiometricEnabled = storage.isBiometricEnabled(),
            onBiometricLogin = {
                showBiometricPrompt(context as FragmentActivity) {
                    // Biometric login replays the identifier and password saved by a remembered
                    // manual login, so it relies on those having been stored.
                    biometricLogin(
                        storage.loadRememberedIdentifier(), storage.loadRememberedPassword(), scope, context, cloudService, isSyncing,
                        storage, isServerOnline, usersList, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads,
                        stores, punishments, loggedInUser, currentScreen
                    )
                }
            },
            onLogin = { identifier, password, rememberMe, onResult ->
                scope.launch {
                    // Runs in a coroutine because loginSync suspends. onResult gets the message on
                    // success and on failure.
                    loginSync(
                        cloudService, isSyncing, storage, context,
                        onCallback = { ok, user, message ->
                            if (ok && user != null) {
                                // On success the credentials and the last user id are saved before
                                // navigation. The back stack is cleared so the dashboard becomes
                                // the root.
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
        // The dashboard's action rows come from operationalActionsFor, which builds them for the
        // user's role with navigateTo as the target.
        CurrentScreen.DASHBOARD -> loggedInUser.value?.let { user ->
            StaffDashboardScreen(
                user, attendanceHistory.value, tasks.value, stores.value, dateFormat, operationalActionsFor(user.role, navigateTo),
                onAttendanceChange = { attendanceHistory.store(it, storage::saveAttendance, pushAll) },
                onNavigateToRoleMenu = { navigateTo(CurrentScreen.ROLE_MANAGEMENT) },
                onNavigateToServerControl = { navigateTo(CurrentScreen.SERVER_CONTROL) },
                onNavigateToStockManagement = { navigateTo(CurrentScreen.STOCK_MANAGEMENT) },
                onNavigateToGps = { navigateTo(CurrentScreen.GPS_VALIDATION) }
            )
        }
        // Several settings are read straight from storage on each recomposition rather than held
        // in state.
        CurrentScreen.SETTINGS -> loggedInUser.value?.let { user ->
            SettingsScreen(
                currentUser = user, serverUrl = serverUrl.value, supabaseAnonKey = cloudService.supabaseAnonKey,
                globalAdUnitCode = storage.loadGlobalAdUnitCode(), isServerOnline = isServerOnline.value,
                lastSyncTime = lastSyncTime.value, isBiometricInitiallyEnabled = storage.isBiometricEnabled(),
                onToggleBiometric = storage::saveBiometricEnabled,
                onUpdateServerUrl = { url, key -> cloudService.serverUrl = url; cloudService.supabaseAnonKey = key; serverUrl.value = cloudService.serverUrl },
                onUpdateAdUnitCode = storage::saveGlobalAdUnitCode, onTriggerManualSync = { pull() },
                onCheckForUpdate = { scope.launch { checkAppUpdate(context, appUpdateInfo, showUpdateDialog) } },
                onChangePassword = { pass, onResult -> scope.launch { updatePassword(cloudService, user, pass, storage, onResult, loggedInUser, usersList) } },
                onUpdateProfile = { name, email, dept, shift, phone, onResult ->
                    scope.launch { updateProfile(name, email, dept, shift, phone, cloudService, user, storage, onResult, loggedInUser, usersList) }
                },
                onBack = navigateBack, onLogout = logOut
            )
        }
        CurrentScreen.IT_CHANGELOG -> loggedInUser.value?.let { user ->
            AppUpdateChangelogScreen(
                user, changelogs.value,
                onAddNewChangelog = { changelogs.store(listOf(it) + changelogs.value, storage::saveChangelog, pushAll) },
                onDeleteChangelog = { id -> changelogs.store(changelogs.value.filter { it.id != id }, storage::saveChangelog, pushAll) },
                onBack = navigateBack
            )
        }
        // Role and id are passed even when null, so this screen is reachable without the user gate
        // the others use.
        CurrentScreen.SERVER_CONTROL -> ServerControlScreen(loggedInUser.value?.role, loggedInUser.value?.id)
        // Owner registration and promotor registration below share the same add, edit-by-id and
        // delete paths on the one users list.
        CurrentScreen.OWNER_MEMBER_REGISTRATION -> loggedInUser.value?.let { user ->
            OwnerMemberRegistrationScreen(user, usersList.value,
                onRegisterNewUser = { usersList.store(usersList.value + it, storage::saveUsers, pushAll) },
                onUpdateExistingUser = { id, edited -> usersList.store(usersList.value.withEdited(id, edited), storage::saveUsers, pushAll) },
                onDeleteUser = { usersList.delete(it, storage, scope, cloudService) }, onBack = navigateBack)
        }
        CurrentScreen.PROMOTOR_REGISTRATION -> loggedInUser.value?.let { user ->
            PromotorRegistrationScreen(user, usersList.value, stores.value,
                onRegisterPromotor = { usersList.store(usersList.value + it, storage::saveUsers, pushAll) },
                onUpdatePromotor = { id, edited -> usersList.store(usersList.value.withEdited(id, edited), storage::saveUsers, pushAll) },
                onDeletePromotor = { usersList.delete(it, storage, scope, cloudService) }, onBack = navigateBack)
        }
        // Updates match by id. An unknown id leaves the list unchanged, but it is still saved and
        // pushed.
        CurrentScreen.ROLE_MANAGEMENT -> loggedInUser.value?.let { user ->
            RoleManagementScreen(user, usersList.value, leaveRequests.value, salesReports.value,
                onUpdateLeaveStatus = { id, status -> leaveRequests.store(leaveRequests.value.map { if (it.id == id) it.copy(status = status) else it }, storage::saveLeaveRequests, pushAll) },
                onAddLeaveRequest = { leaveRequests.store(leaveRequests.value + it, storage::saveLeaveRequests, pushAll) },
                onAddNewUser = { usersList.store(usersList.value + it, storage::saveUsers, pushAll) },
                onDeleteUser = { usersList.delete(it, storage, scope, cloudService) },
                onAddSalesReport = { salesReports.store(salesReports.value + it, storage::saveSalesReports, pushAll) },
                onVerifySalesReport = { id -> salesReports.store(salesReports.value.map { if (it.id == id) it.copy(verifiedByHeadStore = true) else it }, storage::saveSalesReports, pushAll) },
                onBack = navigateBack)
        }
        CurrentScreen.LEAVE_REQUEST -> loggedInUser.value?.let { user ->
            LeaveRequestManagementScreen(user, leaveRequests.value,
                onAddLeaveRequest = { leaveRequests.store(leaveRequests.value + it, storage::saveLeaveRequests, pushAll) },
                onUpdateLeaveStatus = { id, status, feedback ->
                    leaveRequests.store(leaveRequests.value.map { if (it.id == id) it.copy(status = status, approverFeedback = feedback) else it }, storage::saveLeaveRequests, pushAll)
                }, onBack = navigateBack)
        }
        // For user U7 on day D the entry id is SCH-U7-D. Any earlier entry for that user and day
        // is removed first, so each pair keeps at most one entry. This callback saves locally but
        // does not push.
        CurrentScreen.STAFF_SCHEDULE -> loggedInUser.value?.let { user ->
            StaffScheduleManagementScreen(user, usersList.value, masterShifts.value, staffSchedules.value,
                // StaffScheduleSaveAction calls this right after onSaveDaySchedule, so this one push carries both.
                onUpdateUserShift = { id, shift, offDays -> usersList.store(usersList.value.map { if (it.id == id) it.copy(shift = shift, offDays = offDays) else it }, storage::saveUsers, pushAll) },
                onSaveDaySchedule = { id, name, day, shift, isOff ->
                    staffSchedules.value = staffSchedules.value.filterNot { it.userId == id && it.dayOfWeek == day } +
                        StaffSchedule(id = "SCH-$id-$day", userId = id, userName = name, date = "", dayOfWeek = day, isOffDay = isOff, shiftName = shift)
                    storage.saveStaffSchedules(staffSchedules.value)
                },
                onSaveMasterShift = { masterShifts.store(masterShifts.value + it, storage::saveMasterShifts, pushAll) },
                onDeleteMasterShift = { id -> masterShifts.store(masterShifts.value.filter { it.id != id }, storage::saveMasterShifts, pushAll) },
                onDeleteStaff = { id, _ ->
                    staffSchedules.value = staffSchedules.value.filter { it.userId != id }.also { storage.saveStaffSchedules(it) }
                    leaveRequests.value = leaveRequests.value.filter { it.staffId != id }.also { storage.saveLeaveRequests(it) }
                    attendanceHistory.value = attendanceHistory.value.filter { it.userId != id }.also { storage.saveAttendance(it) }
                    usersList.delete(id, storage, scope, cloudService)
                }, onBack = navigateBack)
        }
        CurrentScreen.PUNISHMENT -> loggedInUser.value?.let { user ->
            PunishmentScreen(user, usersList.value, punishments.value,
                onAddPunishment = { punishments.store(punishments.value + it, storage::savePunishments, pushAll) },
                onCompleteAdWatch = { punishments.store(punishments.value.withAdWatched(it), storage::savePunishments, pushAll) },
                onBack = navigateBack)
        }
        // Attendance is written straight to state here, not through store, so a single pushAll
        // below carries both the attendance and the user removal.
        CurrentScreen.HISTORY -> loggedInUser.value?.let { user ->
            AttendanceHistoryScreen(
                user, attendanceHistory.value, usersList.value, leaveRequests.value, staffSchedules.value,
                onDeleteUserAttendance = { userId, _, month, deleteAccount ->
                    attendanceHistory.value = attendanceHistory.value.filterNot {
                        // A null month removes every record of the user. Otherwise only records
                        // whose parsed date gives the same (year, month) pair as the chosen month
                        // are removed.
                        it.userId == userId && (month == null || MonthlyAttendanceExcelExporter.parseRecordDate(it.date, it.clockInTimestamp) == month.year to month.month)
                    }
                    storage.saveAttendance(attendanceHistory.value)
                    if (deleteAccount) usersList.value = usersList.value.filter { it.id != userId }
                    pushAll()
                    // Saves the users without the account and pushes them.
                    if (deleteAccount) scope.launch { deleteUserFromSupabase(cloudService, userId) }
                },
                onDeleteSingleRecord = { rec -> attendanceHistory.store(attendanceHistory.value.filter { it.id != rec.id }, storage::saveAttendance, pushAll) },
                onBack = navigateBack
            )
        }
        // Export reads the current lists and changes nothing, so no save or push callbacks are
        // passed.
        CurrentScreen.MONTHLY_EXPORT -> MonthlyExcelExportScreen(
            loggedInUser.value, attendanceHistory.value, usersList.value, leaveRequests.value, staffSchedules.value,
            salesReports = salesReports.value, customerEntries = customerEntries.value, onBack = navigateBack
        )
        // Validation only reads the stores and has no callbacks besides back.
        CurrentScreen.GPS_VALIDATION -> loggedInUser.value?.let { GpsValidationScreen(it, stores.value, navigateBack) }
        // The chat screen receives the active call itself, which is why the call overlay below is
        // hidden while it is open.
        CurrentScreen.CHAT_CALL -> loggedInUser.value?.let { user ->
            StaffChatCallScreen(
                currentUser = user, usersList = usersList.value, chatMessages = chatMessages.value, activeCallSession = activeCallSession.value,
                onSendMessage = { receiverId, receiverName, text ->
                    val now = Date()
                    chatMessages.store(chatMessages.value + ChatMessage(
                        "MSG-${now.time}", user.id, user.name, user.role, receiverId, receiverName, text,
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), now.time
                    ), storage::saveChatMessages, pushAll)
                },
                onStartCall = { peer ->
                    val id = "CALL-${System.currentTimeMillis()}"
                    activeCallSession.value = InAppCallSession(
                        id, user.id, user.name, user.role, peer.id, peer.name, peer.role,
                        startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()), channelId = id
                    )
                    pushAll()
                },
                onEndCall = { setCallStatus(CallStatus.ENDED) },
                onAcceptCall = { setCallStatus(CallStatus.CONNECTED) },
                onBack = navigateBack
            )
        }
        // Approval sets the mentor flag and feedback on the matching logbook and leaves the others
        // untouched.
        CurrentScreen.INTERN_LOGBOOK -> loggedInUser.value?.let { user ->
            InternLogbookScreen(
                currentUser = user, logbooks = internLogbooks.value,
                onAddLogbook = { internLogbooks.store(internLogbooks.value + it, storage::saveInternLogbooks, pushAll) },
                onApproveLogbook = { id, feedback ->
                    internLogbooks.store(internLogbooks.value.map { if (it.id == id) it.copy(isApprovedByMentor = true, mentorFeedback = feedback) else it }, storage::saveInternLogbooks, pushAll)
                },
                onBack = navigateBack
            )
        }
        // Both screens share saveTasks and updateTask, so every task change goes through one
        // save-and-push path. updateTask rewrites only the task with the given id.
        CurrentScreen.TASKS, CurrentScreen.HEADSTORE_JOBDESK_CONFIG -> loggedInUser.value?.let { user ->
            val saveTasks: (List<StaffTask>) -> Unit = { tasks.store(it, storage::saveTasks, pushAll) }
            val updateTask = { id: String, change: (StaffTask) -> StaffTask -> saveTasks(tasks.value.map { if (it.id == id) change(it) else it }) }
            if (currentScreen.value == CurrentScreen.TASKS) TaskListScreen(
                currentUser = user, tasks = tasks.value,
                onAddNewTask = { saveTasks(tasks.value + it) },
                onUpdateTaskStatus = { id, status -> updateTask(id) { it.copy(status = status) } },
                onSubmitTaskProof = { id, file, note ->
                    val now = SimpleDateFormat("dd MMM yyyy HH:mm", Locale("id", "ID")).format(Date())
                    updateTask(id) { it.copy(submissionFileName = file, submissionNote = note, submittedAt = now, reviewStatus = SubmissionReviewStatus.MENUNGGU_REVIEW) }
                },
                onReviewTaskSubmission = { id, review, note ->
                    val approved = review == SubmissionReviewStatus.DISETUJUI_ATASAN
                    updateTask(id) { it.copy(reviewStatus = review, reviewerFeedback = note, status = if (approved) TaskStatus.SELESAI else TaskStatus.SEDANG_DIKERJAKAN) }
                },
                onBack = navigateBack
            ) else HeadStoreJobdeskConfigScreen(
                currentUser = user, usersList = usersList.value, tasks = tasks.value, leads = followUpLeads.value,
                onAddNewLead = { followUpLeads.store(followUpLeads.value + it, storage::saveFollowUpLeads, pushAll) },
                onSaveConfiguredTask = { saveTasks(tasks.value + it) },
                onUpdateExistingTask = { task -> updateTask(task.id) { task } },
                onDeleteTask = { id -> saveTasks(tasks.value.filter { it.id != id }) },
                onBack = navigateBack
            )
        }
        // Store edits replace by id, and deletes filter by id. Both save and push the whole store
        // list.
        CurrentScreen.STORE_MANAGEMENT -> loggedInUser.value?.let { user ->
            val saveStores: (List<Store>) -> Unit = { stores.store(it, storage::saveStores, pushAll) }
            StoreManagementScreen(
                user, usersList.value, stores.value,
                onAddStore = { saveStores(stores.value + it) },
                onUpdateStore = { store -> saveStores(stores.value.map { if (it.id == store.id) store else it }) },
                onDeleteStore = { id -> saveStores(stores.value.filter { it.id != id }) },
                onAssignStaffToStore = { userId, storeId, _ ->
                    val storeName = stores.value.find { it.id == storeId }?.name
                    usersList.store(usersList.value.map { if (it.id == userId) it.copy(storeId = storeId.ifBlank { null }, storeName = storeName) else it }, storage::saveUsers, pushAll)
                },
                onBack = navigateBack
            )
        }
        // The stock screen hands back the full new list. The optional message shows as a short
        // toast after the save.
        CurrentScreen.STOCK_MANAGEMENT -> loggedInUser.value?.let { user ->
            StockManagementScreen(user, stores.value, storeStocks.value, onSaveStocks = { list, message ->
                storeStocks.store(list, storage::saveStoreStocks, pushAll)
                message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            }, onBack = navigateBack)
        }
        // Entries are only ever appended here.
        CurrentScreen.CUSTOMER_ENTRY -> loggedInUser.value?.let { user ->
            CustomerEntryScreen(user, customerEntries.value, onAddCustomerEntry = {
                customerEntries.store(customerEntries.value + it, storage::saveCustomerEntries, pushAll)
            }, onBack = navigateBack)
        }
        // A status update also records the follow-up time passed by the screen on the same lead.
        CurrentScreen.FOLLOWUP_WA -> loggedInUser.value?.let { user ->
            FollowUpWhatsAppScreen(
                user, followUpLeads.value,
                onAddNewLead = { followUpLeads.store(followUpLeads.value + it, storage::saveFollowUpLeads, pushAll) },
                onUpdateLeadStatus = { id, status, time ->
                    followUpLeads.store(followUpLeads.value.map { if (it.id == id) it.copy(status = status, lastFollowUpAt = time) else it }, storage::saveFollowUpLeads, pushAll)
                },
                onBack = navigateBack
            )
        }
        // Sending this device's position and pulling are both started without waiting, so the pull
        // may return before the new position is stored.
        CurrentScreen.LIVE_TRACKING -> loggedInUser.value?.let { user ->
            LiveTrackingScreen(user, usersList.value, stores.value, onRefreshLocations = {
                LocationUtils.getDeviceCurrentLocation(context, LocationRefreshHandler(scope, cloudService, user.id))
                pull()
            }, onBack = navigateBack)
        }
        else -> {}
    }

    // Both the flag and the update info must be set. The !! below relies on the info checked here
    // in the same composition.
    if (showUpdateDialog.value && appUpdateInfo.value != null) {
        Dialog(onDismissRequest = DismissUpdateDialog(showUpdateDialog)) {
            Card {
                // UpdateDialogContent returns content that is invoked with the card's column
                // scope.
                UpdateDialogContent(
                    updateErrorMessage, isDownloadingUpdate, downloadProgress, downloadedApkReady, context,
                    appUpdateInfo.value!!, scope, showUpdateDialog
                )(this)
            }
        }
    }

    // The call session and the alarm flag arrive through sync and are shown over any screen.
    val call = activeCallSession.value
    val me = loggedInUser.value
    // Restarts whenever the session object or the user id changes, so every synced change to the
    // call is handled.
    LaunchedEffect(call, me?.id) { followCallSession(context, storage, call, me?.id) }
    // Example: a session from A to B with status CONNECTED shows the overlay to A or B on any
    // screen except chat, and never to a third user. ENDED hides it for everyone.
    if (me != null && call != null && call.status != CallStatus.ENDED && me.id in setOf(call.callerId, call.receiverId) && currentScreen.value != CurrentScreen.CHAT_CALL) {
        InAppCallOverlay(me, call, onAccept = { setCallStatus(CallStatus.CONNECTED) }, onEnd = { setCallStatus(CallStatus.ENDED) })
    }
    // The flag is read from the synced users list, not loggedInUser, so an alarm set elsewhere
    // appears after the next pull.
    if (usersList.value.any { it.id == me?.id && it.isEmergencyAlarmTriggered }) {
        // Keyed on Unit inside the branch, so the alarm starts once each time the flag turns on.
        // Leaving the branch and re-entering it starts it again.
        LaunchedEffect(Unit) { EmergencyDeviceAlarmManager.startEmergencyAlarm(context) }
        Surface(Modifier.fillMaxSize(), color = Color(0xFFB71C1C)) {
            Column(verticalArrangement = Arrangement.Center) {
                // AlarmHubContent gets the full set of states and services, and its Content is
                // drawn inside the full-screen surface.
                with(AlarmHubContent(
                    context, storage, usersList, loggedInUser, scope, tasks, attendanceHistory, leaveRequests, salesReports, followUpLeads,
                    stores, punishments, changelogs, internLogbooks, customerEntries, chatMessages, masterShifts, staffSchedules,
                    storeStocks, activeCallSession, cloudService, isSyncing, isServerOnline, lastSyncTime
                )) { Content() }
            }
        }
    }

    // An empty onDismissRequest means outside taps and back do not close the dialog. It stays
    // until every required permission is granted.
    if (loggedInUser.value != null && missingPermissions.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Izin Diperlukan") },
            text = { Text("Aplikasi membutuhkan izin lokasi, kamera, mikrofon, dan notifikasi untuk absensi dan panggilan.") },
            confirmButton = { TextButton(onClick = PermissionRequestAction(permissionLauncher, missingPermissions)) { Text("Izinkan") } },
            dismissButton = { TextButton(onClick = OpenAppSettingsAction(context)) { Text("Buka Pengaturan") } }
        )
    } else if (loggedInUser.value != null && !isDeviceGpsEnabled.value) {
        // Shown only once all permissions are granted, so at most one of the two blocking dialogs
        // appears at a time.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("GPS Mati") },
            text = { Text("Aktifkan Lokasi (GPS) di HP Anda untuk absensi dan pelacakan.") },
            confirmButton = { TextButton(onClick = CheckGpsAction(context, isDeviceGpsEnabled)) { Text("Cek Lagi") } },
            dismissButton = { TextButton(onClick = OpenLocationSettingsAction(context)) { Text("Buka Pengaturan") } }
        )
    }
}
