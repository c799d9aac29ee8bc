/*
 * Reacts to connectivity changes by refreshing app state from the server, and by marking the
 * server offline once the device has no connection at all. The class only holds references: the
 * cloud service, storage, scope and every MutableState come from the caller and are forwarded
 * unchanged to pullFromOnlineServer. When a network appears, it resets the discovery cooldown,
 * waits briefly, runs the pull and then reloads the server URL from storage. It acts only while
 * registered with a ConnectivityManager, and NetworkCallbackDisposable unregisters it.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.MutableState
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
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.NetworkUtils
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The system invokes both overrides on a connectivity thread; onAvailable moves its work into
 * coroutineScope, whose dispatcher decides where the pull runs.
 */
internal class ServerNetworkCallback(
    private val cloudService: CloudSyncService,
    private val coroutineScope: CoroutineScope,
    private val storage: AppStorageManager,
    private val isSyncingState: MutableState<Boolean>,
    private val dateFormat: SimpleDateFormat,
    private val seenMessageIds: MutableState<MutableSet<String>>,
    private val context: Context,
    private val isServerOnlineState: MutableState<Boolean>,
    private val lastSyncTimeState: MutableState<String>,
    private val usersListState: MutableState<List<User>>,
    private val tasksState: MutableState<List<StaffTask>>,
    private val attendanceHistoryState: MutableState<List<AttendanceRecord>>,
    private val leaveRequestsState: MutableState<List<LeaveRequest>>,
    private val salesReportsState: MutableState<List<SalesReport>>,
    private val followUpLeadsState: MutableState<List<FollowUpLead>>,
    private val storesState: MutableState<List<Store>>,
    private val punishmentsState: MutableState<List<AdPunishment>>,
    private val internLogbooksState: MutableState<List<InternLogbook>>,
    private val customerEntriesState: MutableState<List<PromotorCustomerEntry>>,
    private val loggedInUserState: MutableState<User?>,
    private val chatMessagesState: MutableState<List<ChatMessage>>,
    private val masterShiftsState: MutableState<List<MasterShift>>,
    private val staffSchedulesState: MutableState<List<StaffSchedule>>,
    private val storeStocksState: MutableState<List<StoreStockItem>>,
    private val activeCallSessionState: MutableState<InAppCallSession?>,
    private val changelogsState: MutableState<List<AppChangelogItem>>,
    private val appUpdateInfoState: MutableState<AppUpdateInfo?>,
    private val isDownloadingUpdateState: MutableState<Boolean>,
    private val downloadedApkReadyState: MutableState<File?>,
    private val showUpdateDialogState: MutableState<Boolean>,
    private val serverUrlState: MutableState<String>
) : ConnectivityManager.NetworkCallback() {
    // This can fire repeatedly as networks come and go, and each call launches its own independent
    // pull with no deduplication here.
    override fun onAvailable(network: Network) {
        // The cooldown is cleared synchronously, before the coroutine starts, so it is already
        // reset by the time the delayed pull runs.
        cloudService.resetDiscoveryCooldown()
        coroutineScope.launch {
            // This 800 ms pause lets the newly reported network settle before the server is
            // contacted; if the scope is cancelled during the wait, the pull is skipped.
            delay(800)
            // State holders are passed in the callee's parameter order, so adding a state means
            // updating both the constructor and this argument list.
            pullFromOnlineServer(
                coroutineScope,
                cloudService,
                isSyncingState,
                storage,
                dateFormat,
                seenMessageIds,
                context,
                isServerOnlineState,
                lastSyncTimeState,
                usersListState,
                tasksState,
                attendanceHistoryState,
                leaveRequestsState,
                salesReportsState,
                followUpLeadsState,
                storesState,
                punishmentsState,
                internLogbooksState,
                customerEntriesState,
                loggedInUserState,
                chatMessagesState,
                masterShiftsState,
                staffSchedulesState,
                storeStocksState,
                activeCallSessionState,
                changelogsState,
                appUpdateInfoState,
                isDownloadingUpdateState,
                downloadedApkReadyState,
                showUpdateDialogState
            )
            // This runs only after the pull returns normally, so the state reflects whatever
            // storage holds at that point; serverUrlState is the one holder not passed to the
            // pull.
            serverUrlState.value = storage.loadServerUrl()
        }
    }

    // Losing one network does not mean the device is offline, because another network may still be
    // connected.
    override fun onLost(network: Network) {
        // The server flag is cleared only when no connection remains at all; nothing in this class
        // sets it back to true.
        if (!NetworkUtils.isDeviceOnline(context)) {
            isServerOnlineState.value = false
        }
    }

}
