package com.lannotro.staffcontrol

import android.content.Context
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
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.EmergencyDeviceAlarmManager
import kotlinx.coroutines.CoroutineScope

/**
 * Stops the emergency alarm, clears the logged-in user's alarm flag, marks them offline locally and
 * pushes the updated user list to the online server.
 */
internal class StopEmergencyAlarmAction(
    private val context: Context,
    private val storage: AppStorageManager,
    private val usersList: MutableState<List<User>>,
    private val loggedInUser: MutableState<User?>,
    private val coroutineScope: CoroutineScope,
    private val tasks: MutableState<List<StaffTask>>,
    private val attendanceHistory: MutableState<List<AttendanceRecord>>,
    private val leaveRequests: MutableState<List<LeaveRequest>>,
    private val salesReports: MutableState<List<SalesReport>>,
    private val followUpLeads: MutableState<List<FollowUpLead>>,
    private val stores: MutableState<List<Store>>,
    private val punishments: MutableState<List<AdPunishment>>,
    private val changelogs: MutableState<List<AppChangelogItem>>,
    private val internLogbooks: MutableState<List<InternLogbook>>,
    private val customerEntries: MutableState<List<PromotorCustomerEntry>>,
    private val chatMessages: MutableState<List<ChatMessage>>,
    private val masterShifts: MutableState<List<MasterShift>>,
    private val staffSchedules: MutableState<List<StaffSchedule>>,
    private val storeStocks: MutableState<List<StoreStockItem>>,
    private val activeCallSession: MutableState<InAppCallSession?>,
    private val cloudService: CloudSyncService,
    private val isSyncing: MutableState<Boolean>,
    private val isServerOnline: MutableState<Boolean>,
    private val lastSyncTime: MutableState<String>
) : () -> Unit {

    /**
     * Implementing () -> Unit lets an instance be passed directly wherever a no-argument callback
     * is expected.
     */
    override fun invoke() {
        // The alarm is stopped first and unconditionally, even when no user is logged in.
        EmergencyDeviceAlarmManager.stopEmergencyAlarm(context)
        // Only the entry whose id matches the logged-in user is marked offline, with its alarm
        // flag cleared so the next pull does not ring again. All other users are kept unchanged,
        // so repeated calls give the same list.
        val updatedUsers = usersList.value.map { user ->
            if (user.id == loggedInUser.value?.id) user.copy(isOnline = false, isEmergencyAlarmTriggered = false) else user
        }
        // The in-memory state and storage get the same list, so the screen and saved data agree
        // before any network work starts.
        usersList.value = updatedUsers
        storage.saveUsers(updatedUsers)
        // The logged-in user is not cleared, only copied with isOnline and the alarm flag set to
        // false. A null value stays null.
        loggedInUser.value = loggedInUser.value?.copy(isOnline = false, isEmergencyAlarmTriggered = false)
        // This runs after usersList is set, so the push sees the offline flag. The same list is
        // also passed as users.
        pushToOnlineServer(
            scope = coroutineScope,
            usersState = usersList,
            tasksState = tasks,
            attendanceState = attendanceHistory,
            leavesState = leaveRequests,
            salesState = salesReports,
            leadsState = followUpLeads,
            storesState = stores,
            punishmentsState = punishments,
            changelogsState = changelogs,
            internLogbooksState = internLogbooks,
            customerEntriesState = customerEntries,
            chatMessagesState = chatMessages,
            masterShiftsState = masterShifts,
            staffSchedulesState = staffSchedules,
            storeStocksState = storeStocks,
            callSessionState = activeCallSession,
            cloudSyncRepo = cloudService,
            isSyncing = isSyncing,
            isServerOnline = isServerOnline,
            lastSyncTime = lastSyncTime,
            users = updatedUsers
        )
    }
}
