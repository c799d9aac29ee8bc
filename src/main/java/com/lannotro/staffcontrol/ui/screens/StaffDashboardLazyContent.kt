/*
 * Builds the staff dashboard's lazy list as a function object: invoked on a LazyListScope, it
 * appends the profile header, role menu, role-gated server control and stock cards, stats row,
 * clock card, divider, operational action grid and a trailing spacer, in that fixed order. The
 * constructor captures plain values plus MutableState holders. The holders are forwarded unread to
 * the child composables, so the dialog flags, GPS readings and captured photo they carry are
 * shared with whoever created them. Role checks run on every invocation, so the item set reflects
 * currentUser at that moment.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

/**
 * Implementing the function type lets an instance stand wherever a LazyListScope content lambda is
 * expected; roleColor is a packed ARGB Long, wrapped with Color(...) for the stats and clock cards
 * but passed raw to the header.
 */
internal class StaffDashboardLazyContent(
    private val currentUser: User,
    private val operationalActions: List<OperationalGridItem>,
    private val roleColor: Long,
    private val showMyScheduleDetailDialog: MutableState<Boolean>,
    private val onNavigateToRoleMenu: () -> Unit,
    private val onNavigateToServerControl: () -> Unit,
    private val context: Context,
    private val onNavigateToStockManagement: () -> Unit,
    private val totalPresentDays: Int,
    private val activeTasksCount: Int,
    private val isWithinAllowedRadius: Boolean,
    private val currentDistanceMeters: Int,
    private val onNavigateToGps: () -> Unit,
    private val showCalendarAttendanceDialog: MutableState<Boolean>,
    private val isClockedIn: Boolean,
    private val remainingCooldownSeconds: Long,
    private val isAlreadyCompletedToday: Boolean,
    private val currentDate: String,
    private val lastClockInTime: String,
    private val lastClockOutTime: String,
    private val isLocationFetching: MutableState<Boolean>,
    private val currentGpsLat: MutableDoubleState,
    private val currentGpsLng: MutableDoubleState,
    private val currentGpsAccuracy: MutableFloatState,
    private val isClockInAction: MutableState<Boolean>,
    private val capturedPhotoBitmap: MutableState<Bitmap?>,
    private val capturedPhotoBase64: MutableState<String?>,
    private val scheduledEndTimeStr: MutableState<String>,
    private val showEarlyDepartureWarningDialog: MutableState<Boolean>,
    private val showCameraVerificationDialog: MutableState<Boolean>
    ) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // The same schedule-dialog holder is also passed to StaffDashboardClockCard, so both cards
            // toggle one dialog.
            ProfileHeaderContent(roleColor,currentUser,showMyScheduleDetailDialog)
        }

        lazyColumn.item {
            RoleMenuContent(onNavigateToRoleMenu,roleColor,currentUser)
        }

        // Kontrol Server — Admin only
        if (currentUser.role == UserRole.ADMIN) {
            // Only ADMIN gets this item; ADMIN also passes the stock check below, so an admin sees
            // both cards.
            lazyColumn.item {
                ServerControlContent(onNavigateToServerControl,context)
            }
        }

        // ── Manajemen Stok ──
        if (currentUser.role == UserRole.KASIR || currentUser.role == UserRole.PROMOTOR || currentUser.role == UserRole.ADMIN) {
            // KASIR, PROMOTOR and ADMIN see stock management; any other role skips the item
            // entirely, which shifts the positions of all later items.
            lazyColumn.item {
                StockManagementContent(currentUser,onNavigateToStockManagement)
            }
        }

        lazyColumn.item {
            // StatMiniCardRowContent is constructed first and then invoked with this item's scope,
            // so its row renders inside the current item.
            StatMiniCardRowContent(totalPresentDays,Color(roleColor),activeTasksCount,isWithinAllowedRadius,currentDistanceMeters,onNavigateToGps,showCalendarAttendanceDialog)(this)
        }

        // Clock In / Clock Out - Actionable Card
        lazyColumn.item {
            // Receives the same MutableState holders stored as fields, so writes made inside the
            // card to GPS, photo and dialog flags are visible to every other holder of those
            // states.
            StaffDashboardClockCard(currentUser,isClockedIn,remainingCooldownSeconds,isAlreadyCompletedToday,Color(roleColor),currentDate,lastClockInTime,lastClockOutTime,showMyScheduleDetailDialog,context,isLocationFetching,currentGpsLat,currentGpsLng,currentGpsAccuracy,isClockInAction,capturedPhotoBitmap,capturedPhotoBase64,scheduledEndTimeStr,showEarlyDepartureWarningDialog,showCameraVerificationDialog)
        }

        lazyColumn.item {
            HorizontalDivider(color = RedBorder.copy(alpha = 0.1f), modifier = Modifier.padding(vertical = 12.dp))
        }

        // Operational Action Grid (4 per row)
        val rows = operationalActions.chunked(4)
        // One lazy item per chunk: 10 actions give rows of 4, 4 and 2, so rows.size is 3; an empty
        // list adds no items. OperationalActionRows gets the whole chunk list plus the index to
        // pick its row.
        lazyColumn.items(rows.size) { index ->
            OperationalActionRows(rows, index)
        }

        // Bottom padding
        lazyColumn.item {
            // Fixed trailing gap after the last grid row.
            Spacer(modifier = Modifier.height(24.dp))
        }

    }
}
