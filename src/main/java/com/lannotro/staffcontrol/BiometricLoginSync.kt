/*
 * Fetches all app data from the server, then checks the remembered credentials against the users
 * just fetched. On success, each list goes into its Compose state and is then saved locally
 * through the manager. This happens before the credential check, so data is refreshed even when no
 * user matches. A match sets the logged-in user, saves its id and switches to the dashboard;
 * otherwise a toast reports the mismatch.
 */
package com.lannotro.staffcontrol

import androidx.compose.runtime.MutableState

suspend fun biometricLoginSync(
    
    service: com.lannotro.staffcontrol.util.CloudSyncService,
    isSyncing: MutableState<Boolean>,
    
    manager: com.lannotro.staffcontrol.util.AppStorageManager,
    context: android.content.Context,
    
    isServerOnline: MutableState<Boolean>,
    usersList: MutableState<List<com.lannotro.staffcontrol.model.User>>,
    
    tasks: MutableState<List<com.lannotro.staffcontrol.model.StaffTask>>,
    attendanceHistory: MutableState<List<com.lannotro.staffcontrol.model.AttendanceRecord>>,
    leaveRequests: MutableState<List<com.lannotro.staffcontrol.model.LeaveRequest>>,
    salesReports: MutableState<List<com.lannotro.staffcontrol.model.SalesReport>>,
    followUpLeads: MutableState<List<com.lannotro.staffcontrol.model.FollowUpLead>>,
    
    stores: MutableState<List<com.lannotro.staffcontrol.model.Store>>,
    punishments: MutableState<List<com.lannotro.staffcontrol.model.AdPunishment>>,
    remIdentifier: String,
    remPassword: String,
    loggedInUser: MutableState<com.lannotro.staffcontrol.model.User?>,
    currentScreen: MutableState<com.lannotro.staffcontrol.CurrentScreen>
) {
    // Set before the fetch and cleared only at the end, after both the success and failure paths
    // have run.
    isSyncing.value = true
    val result = service.fetchFromServer()
    if (result.isSuccess) {
        val serverData = result.getOrThrow()
        isServerOnline.value = true
        
        // Synchronize and save data
        usersList.value = serverData.users
        manager.saveUsers(serverData.users)
        
        tasks.value = serverData.tasks
        manager.saveTasks(serverData.tasks)
        
        attendanceHistory.value = serverData.attendance
        manager.saveAttendance(serverData.attendance)
        
        leaveRequests.value = serverData.leaves
        manager.saveLeaveRequests(serverData.leaves)
        
        salesReports.value = serverData.sales
        manager.saveSalesReports(serverData.sales)
        
        followUpLeads.value = serverData.followUpLeads
        manager.saveFollowUpLeads(serverData.followUpLeads)
        
        stores.value = serverData.stores
        manager.saveStores(serverData.stores)
        
        punishments.value = serverData.punishments
        manager.savePunishments(serverData.punishments)
        
        // Check credentials
        val matchedUser = serverData.users.find { (it.id.equals(remIdentifier, true) || it.email.equals(remIdentifier, true)) && com.lannotro.staffcontrol.util.PasswordHash.matches(it.password, remPassword) }
        if (matchedUser != null) {
            loggedInUser.value = matchedUser
            manager.saveLastLoggedInUserId(matchedUser.id)
            currentScreen.value = CurrentScreen.DASHBOARD
        } else {
            android.widget.Toast.makeText(context, "Kredensial biometrik tidak cocok di server", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
    // This check runs separately from the success branch. On failure, the in-memory and saved
    // lists keep their previous contents, and only the error message is shown.
    result.onFailure { err ->
        android.widget.Toast.makeText(context, "Gagal koneksi server: ${err.message}", android.widget.Toast.LENGTH_SHORT).show()
    }
    isSyncing.value = false
}
