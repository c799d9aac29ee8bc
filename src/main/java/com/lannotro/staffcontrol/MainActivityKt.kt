package com.lannotro.staffcontrol

import android.content.Context
import android.content.pm.PackageManager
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
import com.lannotro.staffcontrol.util.AppUpdateInfo
import java.io.File

// Small helpers that read and write Compose state for the app navigation,
// plus the navigation back stack handling.
private fun appNavigationLambda4(it: MutableState<Boolean>) = it.value
private fun appNavigationLambda5(it: MutableState<Boolean>, value: Boolean) { it.value = value }
// Returns the permissions from the list that are not granted yet.
private fun appNavigationGetMissingPermissions(permissions: List<String>, context: Context): List<String> {
    // Keeps the input order and any duplicates. An empty input gives an empty result, and an empty
    // result means every listed permission is granted.
    return permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
}

internal fun appNavigationLambda8(it: MutableState<List<String>>) = it.value
internal fun appNavigationLambda15(it: MutableState<User?>) = it.value
private fun appNavigationLambda18(it: MutableState<CurrentScreen>) = it.value
// Pushes the current screen onto the back stack before switching to the target.
private fun appNavigationNavigateTo(backStack: SnapshotStateList<CurrentScreen>, currentScreen: MutableState<CurrentScreen>, target: CurrentScreen) {
    // Navigating to the screen already shown changes nothing, so the back stack never gets an
    // entry equal to the screen it returns from and Back never appears to do nothing.
    if (currentScreen.value != target) {
        // The push must come before the assignment; writing the target first would push the target
        // itself and lose the screen being left.
        backStack.add(currentScreen.value)
        currentScreen.value = target
    }
}

/**
 * Goes to the previous screen. The back stack is last-in-first-out, so after A to B to C two calls
 * return to B, then A.
 */
private fun appNavigationNavigateBack(backStack: SnapshotStateList<CurrentScreen>, currentScreen: MutableState<CurrentScreen>, loggedInUser: MutableState<User?>) {
    if (backStack.isNotEmpty()) {
        // Removing by lastIndex pops the newest entry; this branch runs only when the stack is
        // non-empty, so removeAt cannot be out of range.
        currentScreen.value = backStack.removeAt(backStack.lastIndex)
    } else {
        // Empty back stack: a logged-in user falls back to the dashboard.
        val me = loggedInUser.value
        // With an empty stack, nothing changes when no user is logged in or when the dashboard is
        // already shown, so repeated Back presses there leave the screen as it is.
        if (currentScreen.value != CurrentScreen.DASHBOARD && me != null) {
            currentScreen.value = CurrentScreen.DASHBOARD
        }
    }
}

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
