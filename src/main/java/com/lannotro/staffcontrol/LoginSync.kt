/*
 * Logs a user in against the server's data. It fetches the full data set, overwrites the core
 * lists in state and storage with the server's copies, and then checks the entered ID or email and
 * password against the fetched users. Admins pass straight through. A staff account is tied to one
 * device: the first login binds the current device and pushes the changed user list back, and
 * later logins must come from that same device. Every outcome is reported through onCallback as a
 * success flag, the user and an Indonesian message. isSyncing stays true for the whole call.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.os.Build
import android.provider.Settings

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
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.NetworkUtils
import com.lannotro.staffcontrol.util.PasswordHash

import kotlinx.coroutines.CoroutineScope

/**
 * This suspends on the fetch, so it must run inside a coroutine. scope is used only to hand to
 * pushToOnlineServer when a device gets bound.
 */
internal suspend fun loginSync(
    cloudService: CloudSyncService,
    isSyncing: MutableState<Boolean>,
    storage: AppStorageManager,
    context: Context,
    onCallback: (Boolean, User?, String) -> Unit,
    isServerOnline: MutableState<Boolean>,
    usersList: MutableState<List<User>>,
    tasks: MutableState<List<StaffTask>>,
    attendanceHistory: MutableState<List<AttendanceRecord>>,
    leaveRequests: MutableState<List<LeaveRequest>>,
    salesReports: MutableState<List<SalesReport>>,
    followUpLeads: MutableState<List<FollowUpLead>>,
    stores: MutableState<List<Store>>,
    punishments: MutableState<List<AdPunishment>>,
    currentInputId: String,
    currentInputPassword: String,
    scope: CoroutineScope,
    changelogs: MutableState<List<AppChangelogItem>>,
    internLogbooks: MutableState<List<InternLogbook>>,
    customerEntries: MutableState<List<PromotorCustomerEntry>>,
    chatMessages: MutableState<List<ChatMessage>>,
    masterShifts: MutableState<List<MasterShift>>,
    staffSchedules: MutableState<List<StaffSchedule>>,
    storeStocks: MutableState<List<StoreStockItem>>,
    inAppCall: MutableState<InAppCallSession?>,
    lastSyncStatusText: MutableState<String>
) {
    isSyncing.value = true
    val cloudResult = cloudService.fetchFromServer()
    // Unlike pullFromOnlineServer, attendance here is replaced outright rather than merged, so
    // local attendance records the server lacks are dropped. The lists after punishments are not
    // loaded into state here.
    if (cloudResult.isSuccess) {
        val remoteDb = cloudResult.getOrThrow()
        isServerOnline.value = true
        
        usersList.value = remoteDb.users
        storage.saveUsers(remoteDb.users)
        
        tasks.value = remoteDb.tasks
        storage.saveTasks(remoteDb.tasks)
        
        attendanceHistory.value = remoteDb.attendance
        storage.saveAttendance(remoteDb.attendance)
        
        leaveRequests.value = remoteDb.leaves
        storage.saveLeaveRequests(remoteDb.leaves)
        
        salesReports.value = remoteDb.sales
        storage.saveSalesReports(remoteDb.sales)
        
        followUpLeads.value = remoteDb.followUpLeads
        storage.saveFollowUpLeads(remoteDb.followUpLeads)
        
        stores.value = remoteDb.stores
        storage.saveStores(remoteDb.stores)
        
        punishments.value = remoteDb.punishments
        storage.savePunishments(remoteDb.punishments)

        // Verify credentials on sync success
        val validUser = remoteDb.users.find { 
            (it.id.equals(currentInputId, true) || it.email.equals(currentInputId, true)) && PasswordHash.matches(it.password, currentInputPassword) 
        }
        // find returns the first user whose ID or email equals the input, ignoring case, and whose
        // stored password matches through PasswordHash. If two users both match, the one earlier
        // in the server list wins.
        if (validUser != null) {
            // A null ANDROID_ID becomes an empty string. Binding then stores a blank ID, so the
            // account still counts as unbound at the next login and is bound again.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // trim drops the stray space left when the manufacturer or the model is empty.
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
            
            // Admin accounts skip the device binding check entirely.
            if (validUser.role == UserRole.ADMIN) {
                onCallback(true, validUser, "")
            } else {
                // Staff role
                if (validUser.boundDeviceId.isBlank()) {
                    // No device bound yet, bind this device to the account
                    val boundUser = validUser.copy(boundDeviceId = deviceId, boundDeviceName = deviceName)
                    // map swaps in only the entry with the same id and keeps the list order. State
                    // and storage hold the bound copy before the push starts.
                    val updatedList = usersList.value.map { if (it.id == boundUser.id) boundUser else it }
                    usersList.value = updatedList
                    storage.saveUsers(updatedList)
                    
                    // The users argument carries the list with the bound user. The lists this
                    // function did not load into state are taken directly from remoteDb.
                    pushToOnlineServer(
                        scope = scope,
                        usersState = usersList, tasksState = tasks, attendanceState = attendanceHistory,
                        leavesState = leaveRequests, salesState = salesReports, leadsState = followUpLeads,
                        storesState = stores, punishmentsState = punishments, changelogsState = changelogs,
                        internLogbooksState = internLogbooks, customerEntriesState = customerEntries,
                        chatMessagesState = chatMessages, masterShiftsState = masterShifts, staffSchedulesState = staffSchedules,
                        storeStocksState = storeStocks, callSessionState = inAppCall, cloudSyncRepo = cloudService,
                        isSyncing = isSyncing, isServerOnline = isServerOnline,
                        lastSyncTime = lastSyncStatusText, users = updatedList,
                        changelogs = remoteDb.changelogs, internLogbooks = remoteDb.internLogbooks,
                        customerEntries = remoteDb.customerEntries, chatMessages = remoteDb.chatMessages,
                        masterShifts = remoteDb.masterShifts, staffSchedules = remoteDb.staffSchedules,
                        storeStocks = remoteDb.storeStocks, callSession = remoteDb.activeCallSession
                    )
                    // The callback gets boundUser rather than validUser, so the caller's user
                    // already carries this device's ID and name.
                    onCallback(true, boundUser, "")
                } else if (validUser.boundDeviceId == deviceId) {
                    // Device matches!
                    onCallback(true, validUser, "")
                } else {
                    // Mismatch!
                    val foundDevice = validUser.boundDeviceName.ifBlank { validUser.boundDeviceId }
                    // The stored device name is shown, falling back to the raw device ID when no
                    // name was saved.
                    onCallback(false, null, "AKSES DITOLAK: Akun ini terkunci di perangkat $foundDevice. Hubungi Admin Pusat untuk reset perangkat!")
                }
            }
        } else {
            // The same message covers both an unknown ID and a wrong password.
            onCallback(false, null, "Kredensial tidak valid di database. Periksa ID / Kata Sandi Anda.")
        }
    } else {
        // After a failed fetch, the online flag follows the device's own network state. A server
        // error while the network is up therefore still counts as online and gets the second
        // message.
        isServerOnline.value = NetworkUtils.isDeviceOnline(context)
        val cloudError = cloudResult.exceptionOrNull()
        // When the exception is missing or has no localized message, the text reads "Timeout".
        val errorMsg = if (!isServerOnline.value) {
            "Koneksi internet terputus. Pastikan ponsel terhubung ke Wi-Fi / Data Seluler."
        } else {
            "Gagal terhubung ke Database Server (${cloudError?.localizedMessage ?: "Timeout"}). Coba lagi."
        }
        onCallback(false, null, errorMsg)
    }
    // This runs after the callback on every branch, so the callback always sees isSyncing still
    // true.
    isSyncing.value = false
}
