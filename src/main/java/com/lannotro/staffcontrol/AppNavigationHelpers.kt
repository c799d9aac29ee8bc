/*
 * Handles screen navigation over a Compose back stack and runs a full pull sync that copies server
 * data into in-memory state and local storage. showScreen and showPreviousScreen share one
 * back-stack list and one current-screen state: going forward pushes the screen being left, and
 * going back pops it or falls back to the dashboard. pullFromOnlineServer launches one coroutine,
 * guarded by the isSyncing flag, that fetches the data set and then, collection by collection,
 * assigns each state holder and saves the same list through storage. Attendance is merged with
 * local records and pushed back if needed, unseen incoming chat messages raise notifications, and
 * the changelog decides whether an update is offered. The one-line functions only read or write a
 * single state holder.
 */
package com.lannotro.staffcontrol

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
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
import com.lannotro.staffcontrol.util.AppNotificationHelper
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.AppUpdateInfo
import com.lannotro.staffcontrol.util.CloudSyncService
import com.lannotro.staffcontrol.util.NetworkUtils
import com.lannotro.staffcontrol.util.TrustedTimeManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Small helpers that read and write Compose state for the app navigation,
// plus the navigation back stack handling.
private fun appNavigationLambda4(it: MutableState<Boolean>) = it.value
private fun appNavigationLambda5(it: MutableState<Boolean>, value: Boolean) { it.value = value }
// Returns the permissions from the list that are not granted yet.
internal fun getMissingPermissions(permissions: List<String>, context: Context): List<String> {
    // A permission is kept when its check returns anything other than PERMISSION_GRANTED, so input
    // order and duplicates carry through. An empty input gives an empty list, and a result of []
    // means every listed permission is held.
    return permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
}

internal fun appNavigationLambda8(it: MutableState<List<String>>) = it.value
internal fun appNavigationLambda15(it: MutableState<User?>) = it.value
private fun appNavigationLambda18(it: MutableState<CurrentScreen>) = it.value
// Pushes the current screen onto the back stack before switching to the target.
internal fun showScreen(backStack: SnapshotStateList<CurrentScreen>, currentScreen: MutableState<CurrentScreen>, target: CurrentScreen) {
    // The equality check stops the stack from growing when the target is already shown; for
    // example, calling showScreen with DASHBOARD while on DASHBOARD changes nothing. The push must
    // come before the assignment, or the target itself would be pushed.
    if (currentScreen.value != target) {
        backStack.add(currentScreen.value)
        currentScreen.value = target
    }
}

/**
 * Back navigation pops the most recent entry; for example, stack [DASHBOARD, A] with current B
 * gives current A and stack [DASHBOARD]. With an empty stack and no logged-in user, the current
 * screen stays as it is.
 */
internal fun showPreviousScreen(backStack: SnapshotStateList<CurrentScreen>, currentScreen: MutableState<CurrentScreen>, loggedInUser: MutableState<User?>) {
    if (backStack.isNotEmpty()) {
        // The isNotEmpty guard is needed because lastIndex is -1 on an empty list, and
        // removeAt(-1) would throw.
        currentScreen.value = backStack.removeAt(backStack.lastIndex)
    } else {
        // Empty back stack: a logged-in user falls back to the dashboard.
        val me = loggedInUser.value
        // Already being on DASHBOARD skips the write, so repeated back presses there leave the
        // state unchanged.
        if (currentScreen.value != CurrentScreen.DASHBOARD && me != null) {
            currentScreen.value = CurrentScreen.DASHBOARD
        }
    }
}

/**
 * These accessors unwrap the primitive-specialised state holders through longValue and intValue,
 * so a read inside composition registers the same dependency as reading the holder directly.
 */
private fun appNavigationLambda22(it: MutableLongState) = it.longValue
private fun appNavigationLambda25(it: MutableIntState) = it.intValue
private fun appNavigationLambda28(it: MutableState<AppUpdateInfo?>) = it.value
private fun appNavigationLambda31(it: MutableState<Boolean>) = it.value
internal fun appNavigationLambda32(it: MutableState<Boolean>, value: Boolean) { it.value = value }
internal fun appNavigationLambda34(it: MutableState<Boolean>) = it.value
internal fun appNavigationLambda35(it: MutableState<Boolean>, value: Boolean) { it.value = value }
internal fun appNavigationLambda37(it: MutableIntState) = it.intValue
internal fun appNavigationLambda40(it: MutableState<String?>) = it.value
internal fun appNavigationLambda43(it: MutableState<File?>) = it.value
private fun appNavigationLambda46(it: MutableState<String?>) = it.value
private fun appNavigationLambda49(it: MutableState<String?>) = it.value
private fun appNavigationLambda52(it: MutableState<String?>) = it.value
internal fun appNavigationLambda55(it: MutableState<Boolean>) = it.value
internal fun appNavigationLambda56(it: MutableState<Boolean>, value: Boolean) { it.value = value }
private fun appNavigationLambda58(it: MutableState<Boolean>) = it.value
internal fun appNavigationLambda59(it: MutableState<Boolean>, value: Boolean) { it.value = value }
private fun appNavigationLambda61(it: MutableState<String?>) = it.value
internal fun appNavigationLambda64(it: MutableState<List<User>>) = it.value
private fun appNavigationLambda67(it: MutableState<List<LeaveRequest>>) = it.value
private fun appNavigationLambda70(it: MutableState<List<InternLogbook>>) = it.value
private fun appNavigationLambda73(it: MutableState<Boolean>) = it.value
private fun appNavigationLambda74(it: MutableState<Boolean>, value: Boolean) { it.value = value }
private fun appNavigationLambda76(it: MutableState<String?>) = it.value
private fun appNavigationLambda79(it: MutableState<String?>) = it.value
private fun appNavigationLambda82(it: MutableLongState) = it.longValue
private fun appNavigationLambda85(it: MutableLongState) = it.longValue
private fun appNavigationLambda90(it: MutableState<List<StaffTask>>) = it.value
private fun appNavigationLambda93(it: MutableState<List<AttendanceRecord>>) = it.value
private fun appNavigationLambda96(it: MutableState<List<SalesReport>>) = it.value
private fun appNavigationLambda99(it: MutableState<List<FollowUpLead>>) = it.value
private fun appNavigationLambda102(it: MutableState<List<Store>>) = it.value
private fun appNavigationLambda105(it: MutableState<List<AdPunishment>>) = it.value
private fun appNavigationLambda108(it: MutableState<List<PromotorCustomerEntry>>) = it.value
private fun appNavigationLambda111(it: MutableState<List<ChatMessage>>) = it.value
private fun appNavigationLambda114(it: MutableState<List<MasterShift>>) = it.value
private fun appNavigationLambda117(it: MutableState<List<StaffSchedule>>) = it.value
private fun appNavigationLambda120(it: MutableState<List<StoreStockItem>>) = it.value
private fun appNavigationLambda123(it: MutableState<InAppCallSession?>) = it.value
private fun appNavigationLambda128(it: MutableState<List<AppChangelogItem>>) = it.value

// Pulls the whole data set from the online server, merges it with local attendance and
// stores everything locally.
internal fun pullFromOnlineServer(
    scope: CoroutineScope,
    service: CloudSyncService,
    isSyncing: MutableState<Boolean>,
    storage: AppStorageManager,
    dateFormat: SimpleDateFormat,
    seenMessageIds: MutableState<MutableSet<String>>,
    context: Context,
    isServerOnline: MutableState<Boolean>,
    lastSyncTime: MutableState<String>,
    usersList: MutableState<List<User>>,
    tasks: MutableState<List<StaffTask>>,
    attendanceHistory: MutableState<List<AttendanceRecord>>,
    leaveRequests: MutableState<List<LeaveRequest>>,
    salesReports: MutableState<List<SalesReport>>,
    followUpLeads: MutableState<List<FollowUpLead>>,
    stores: MutableState<List<Store>>,
    punishments: MutableState<List<AdPunishment>>,
    internLogbooks: MutableState<List<InternLogbook>>,
    customerEntries: MutableState<List<PromotorCustomerEntry>>,
    loggedInUser: MutableState<User?>,
    chatMessages: MutableState<List<ChatMessage>>,
    masterShifts: MutableState<List<MasterShift>>,
    staffSchedules: MutableState<List<StaffSchedule>>,
    storeStocks: MutableState<List<StoreStockItem>>,
    activeCallSession: MutableState<InAppCallSession?>,
    changelogs: MutableState<List<AppChangelogItem>>,
    appUpdateInfo: MutableState<AppUpdateInfo?>,
    isDownloadingUpdate: MutableState<Boolean>,
    downloadedApkReady: MutableState<File?>,
    showUpdateDialog: MutableState<Boolean>
): Job = scope.launch {
        // A call made while a sync is running returns at once, so overlapping calls do not apply
        // two fetches; the flag is cleared only after both result handlers have run.
        if (isSyncing.value) return@launch
        isSyncing.value = true
        // The fetch returns a Result, and exactly one of the onSuccess and onFailure blocks below
        // runs for it.
        val result = service.fetchFromServer()
        result.onSuccess { fetchedAppData ->
            isServerOnline.value = true
            Log.d("LannotroSync", "Sync success! Users: ${fetchedAppData.users.size}")
            // The server's updatedAt string is shown as it is; only when it is blank does the
            // device's local time, formatted as HH:mm:ss, stand in.
            lastSyncTime.value = fetchedAppData.updatedAt.ifBlank { SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) }
            usersList.value = fetchedAppData.users
            storage.saveUsers(fetchedAppData.users)
            tasks.value = fetchedAppData.tasks
            storage.saveTasks(fetchedAppData.tasks)
            
            // Merge server attendance with local attendance
            val attMap = mutableMapOf<String, AttendanceRecord>()
            // Server records go in first, keyed by id, so by default the server copy wins; if the
            // server sends the same id twice, the later one overwrites the earlier.
            fetchedAppData.attendance.forEach { attMap[it.id] = it }
            
            // Keep local records of today the server doesn't have yet, and local clock-outs the server is missing
            val todayPrefix = dateFormat.format(TrustedTimeManager.getTrustedCurrentDate())
            // A local record counts as today's if its date starts with either the trusted-clock
            // date or the device-clock date, so a mismatch between the two clocks, such as around
            // midnight, still keeps the record.
            val todayPrefixFallback = dateFormat.format(Date())
            var hasNewLocalToPush = false
            
            attendanceHistory.value.forEach { localRec ->
                val isRecent = localRec.date.startsWith(todayPrefix) || localRec.date.startsWith(todayPrefixFallback)
                // Three cases apply. A local-only record from today is added. A local-only older
                // record is dropped, because it is absent from the map. A record present on both
                // sides takes the local copy only when local has a clock-out and the server does
                // not; for example, local out "17:05" against a blank server value keeps local.
                if (!attMap.containsKey(localRec.id) && isRecent) {
                    attMap[localRec.id] = localRec
                    hasNewLocalToPush = true
                } else if (attMap.containsKey(localRec.id)) {
                    val serverRec = attMap[localRec.id]!!
                    if (!localRec.clockOutTime.isNullOrBlank() && serverRec.clockOutTime.isNullOrBlank()) {
                        attMap[localRec.id] = localRec
                        hasNewLocalToPush = true
                    }
                }
            }
            
            // Sorting compares the date strings lexicographically, so newest-first order holds
            // only while the date format sorts the same way as time does.
            val mergedAttList = attMap.values.sortedByDescending { it.date }
            attendanceHistory.value = mergedAttList
            storage.saveAttendance(mergedAttList)
            
            // If local records were added that the server didn't have, push them immediately
            if (hasNewLocalToPush) {
                // Only attendance differs from what was fetched, so the push sends the server's
                // own data back with the merged list; its result is not inspected here.
                val updatedPayload = fetchedAppData.copy(attendance = mergedAttList)
                service.pushToServer(updatedPayload)
            }

            // These five collections are replaced unconditionally, even by empty lists. The
            // guarded ones below keep their local state and storage when the server sends an empty
            // list.
            leaveRequests.value = fetchedAppData.leaves
            storage.saveLeaveRequests(fetchedAppData.leaves)
            salesReports.value = fetchedAppData.sales
            storage.saveSalesReports(fetchedAppData.sales)
            followUpLeads.value = fetchedAppData.followUpLeads
            storage.saveFollowUpLeads(fetchedAppData.followUpLeads)
            stores.value = fetchedAppData.stores
            storage.saveStores(fetchedAppData.stores)
            punishments.value = fetchedAppData.punishments
            storage.savePunishments(fetchedAppData.punishments)
            
            if (fetchedAppData.internLogbooks.isNotEmpty()) {
                internLogbooks.value = fetchedAppData.internLogbooks
                storage.saveInternLogbooks(fetchedAppData.internLogbooks)
            }
            if (fetchedAppData.customerEntries.isNotEmpty()) {
                customerEntries.value = fetchedAppData.customerEntries
                storage.saveCustomerEntries(fetchedAppData.customerEntries)
            }
            // seenMessageIds is mutated in place rather than reassigned, so adding ids triggers no
            // state change. Because the set outlives a single sync, each message notifies at most
            // once while the set is kept.
            if (fetchedAppData.chatMessages.isNotEmpty()) {
                val currentUserId = loggedInUser.value?.id
                if (currentUserId != null) {
                    fetchedAppData.chatMessages.forEach { msg ->
                        if (!seenMessageIds.value.contains(msg.id)) {
                            seenMessageIds.value.add(msg.id)
                            // Notify only for incoming messages
                            if (msg.senderId != currentUserId && (msg.receiverId == currentUserId || msg.receiverId == "ALL")) {
                                // For example, with current user u1, a message from u2 to "ALL"
                                // notifies with the broadcast flag set to true, one from u2 to u1
                                // notifies with false, and one sent by u1 never notifies.
                                AppNotificationHelper.showChatNotification(
                                    context,
                                    msg.senderName,
                                    msg.messageText,
                                    msg.senderId,
                                    msg.receiverId == "ALL"
                                )
                            }
                        }
                    }
                } else {
                    // With nobody logged in, messages are only marked seen, so a later sync after
                    // login does not raise notifications for them.
                    fetchedAppData.chatMessages.forEach { msg ->
                        seenMessageIds.value.add(msg.id)
                    }
                }
                chatMessages.value = fetchedAppData.chatMessages
                storage.saveChatMessages(fetchedAppData.chatMessages)
            }
            
            if (fetchedAppData.masterShifts.isNotEmpty()) {
                masterShifts.value = fetchedAppData.masterShifts
                storage.saveMasterShifts(fetchedAppData.masterShifts)
            }
            if (fetchedAppData.staffSchedules.isNotEmpty()) {
                // Keep only schedules of users that exist on the server
                val activeUserIds = fetchedAppData.users.map { it.id }.toSet()
                // For example, server users {u1, u2} with schedules for u1 and u3 keep only the u1
                // schedule, in both state and storage.
                val validSchedules = fetchedAppData.staffSchedules.filter { it.userId in activeUserIds }
                staffSchedules.value = validSchedules
                storage.saveStaffSchedules(validSchedules)
            }
            // A non-empty local stock list survives an empty server list, but when local is
            // already empty the empty server list is still written, so storage is initialised.
            if (fetchedAppData.storeStocks.isNotEmpty() || storeStocks.value.isEmpty()) {
                storeStocks.value = fetchedAppData.storeStocks
                storage.saveStoreStocks(fetchedAppData.storeStocks)
            }
            
            // Assigned unconditionally, so a null from the server clears any call session shown
            // locally.
            activeCallSession.value = fetchedAppData.activeCallSession
            
            if (fetchedAppData.changelogs.isNotEmpty()) {
                changelogs.value = fetchedAppData.changelogs
                storage.saveChangelog(fetchedAppData.changelogs)
                
                // Trigger Update Dialog if new version found
                val currentVersionCode = 147
                // The scan keeps the highest versionCode above the fixed current code whose
                // download URL is not blank, and the first entry wins a tie. For example, entries
                // 148 (with URL), 150 (blank URL) and 149 (with URL) select 149.
                var maxVersionCode = currentVersionCode
                var topEntry: AppChangelogItem? = null
                
                fetchedAppData.changelogs.forEach { entry ->
                    if (entry.versionCode > maxVersionCode && entry.downloadUrl.isNotBlank()) {
                        maxVersionCode = entry.versionCode
                        topEntry = entry
                    }
                }
                
                // topEntry is a local var captured and changed inside the forEach lambda, so
                // Kotlin cannot smart-cast it, which is why the !! accesses follow.
                if (topEntry != null && maxVersionCode > currentVersionCode) {
                    // The notes hold the title, or a fixed fallback title when it is blank, then a
                    // heading and one bullet line per change; with no changes, the notes are the
                    // title alone.
                    val changesMsg = buildString {
                        append(topEntry!!.title.ifBlank { "Pembaruan Aplikasi" })
                        if (topEntry!!.changes.isNotEmpty()) {
                            append("\n\nPerubahan:")
                            topEntry!!.changes.forEach { change ->
                                append("\n• $change")
                            }
                        }
                    }
                    
                    // This is read before appUpdateInfo is overwritten, so the dialog opens once
                    // per version code while the stored info is still refreshed on every sync.
                    val alreadyOffered = appUpdateInfo.value?.latestVersionCode == maxVersionCode
                    appUpdateInfo.value = AppUpdateInfo(
                        hasUpdate = true,
                        latestVersionCode = maxVersionCode,
                        latestVersionName = topEntry!!.versionName,
                        releaseNotes = changesMsg,
                        downloadUrl = topEntry!!.downloadUrl,
                        isMandatory = topEntry!!.isMandatory
                    )
                    
                    // Automatically prompt dialog for a release not offered yet, if not already downloading and not ready
                    if (!alreadyOffered && !isDownloadingUpdate.value && downloadedApkReady.value == null) {
                        showUpdateDialog.value = true
                    }
                } else {
                    // Reached only when changelogs are non-empty but none qualifies, so the dialog
                    // is hidden and the offer withdrawn; an empty changelog list leaves any
                    // existing offer in place.
                    showUpdateDialog.value = false
                    appUpdateInfo.value = null
                }
            }
        }
        // Other state and storage are left as they were on failure. isServerOnline becomes false
        // only when the device itself has no network; a server error on a connected device keeps
        // the previous value.
        result.onFailure { e ->
            Log.e("LannotroSync", "Sync failed: ${e.message}", e)
            // Only set offline if device is entirely offline
            if (!NetworkUtils.isDeviceOnline(context)) {
                isServerOnline.value = false
            }
        }
        // Clearing the flag last lets the next call run, whichever of the two results was handled.
        isSyncing.value = false
    }
