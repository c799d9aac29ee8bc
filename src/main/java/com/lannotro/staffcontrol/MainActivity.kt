package com.lannotro.staffcontrol

import android.content.Context
import android.location.LocationManager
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
import com.lannotro.staffcontrol.util.CloudDatabaseState
import com.lannotro.staffcontrol.util.CloudSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The list parameters default to each state's value at call time, before the coroutine starts. A
 * caller can pass a freshly changed list that has not reached its state yet.
 */
private fun pushToOnlineServer(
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
        callSessionState: MutableState<InAppCallSession>,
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
        callSession: InAppCallSession = callSessionState.value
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
                    features = autoReleaseNotes,
                    apkDownloadUrl = "https://downloads.acme-staff.example/releases/download/install/AcmeStaffControl-Release.apk",
                    isForced = true
                )
                // The generated entry goes at the head of the pushed list. It is only sent to the
                // server; changelogsState itself is not updated here.
                listOf(newCl) + changelogs
            }

            // sales is stored under reports and internLogbooks under logbooks. changelogs is
            // always finalChangelogs, never the raw list.
            val cloudState = CloudDatabaseState(
                users = users,
                tasks = tasks,
                attendance = attendance,
                leaves = leaves,
                reports = sales,
                leads = leads,
                stores = stores,
                punishments = punishments,
                changelogs = finalChangelogs,
                logbooks = internLogbooks,
                customerEntries = customerEntries,
                chatMessages = chatMessages,
                liveCallSession = callSession,
                masterShifts = masterShifts,
                schedules = staffSchedules,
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
private fun checkDeviceGpsEnabled(context: Context): Boolean {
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
