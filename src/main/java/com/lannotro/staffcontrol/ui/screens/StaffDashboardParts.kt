package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.FallbackShiftTimesFirst
import com.lannotro.staffcontrol.FallbackShiftTimesSecond
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.service.LannotroTabletServerService
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import com.lannotro.staffcontrol.util.LocationUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal val RedBorder = dangerRed

private val shiftTimePattern = Regex("\\d{2}:\\d{2}")

/** First and second HH:mm of the shift text, e.g. "Shift Pagi (08:00 - 17:00)" gives 08:00 and 17:00. */
internal val User.scheduleIn: String? get() = shiftTimePattern.findAll(shift).map(FallbackShiftTimesFirst).firstOrNull()
internal val User.scheduleOut: String? get() = shiftTimePattern.findAll(shift).map(FallbackShiftTimesSecond).elementAtOrNull(1)

/** Latitude, longitude and radius of the store, or the office point and radius when it has none. */
internal fun storeTarget(store: Store?): Triple<Double, Double, Double> = Triple(
    store?.latitude ?: LocationUtils.OFFICE_LATITUDE,
    store?.longitude ?: LocationUtils.OFFICE_LONGITUDE,
    store?.radiusMeters?.toDouble() ?: LocationUtils.MAX_RADIUS_METERS
)

internal fun isClockInAction(state: MutableState<Boolean>): Boolean = state.value
internal fun getCapturedPhotoBase64(state: MutableState<String?>): String? = state.value
internal fun getCurrentGpsLat(state: MutableDoubleState): Double = state.doubleValue
internal fun getCurrentGpsLng(state: MutableDoubleState): Double = state.doubleValue
internal fun setShowCameraVerificationDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowEarlyDepartureWarningDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowInAppCameraView(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setCapturedPhotoBitmap(state: MutableState<Bitmap?>, value: Bitmap?) { state.value = value }
internal fun setCapturedPhotoBase64(state: MutableState<String?>, value: String?) { state.value = value }

@Composable
internal fun ProfileHeaderContent(roleColor: Long, currentUser: User, showMyScheduleDetailDialog: MutableState<Boolean>) {
    val todayName = remember { SimpleDateFormat("EEEE", Locale("id", "ID")).format(Date()) }
    val isTodayOff = currentUser.offDays.any { it.equals(todayName, ignoreCase = true) }
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(Modifier.size(48.dp), shape = CircleShape, color = Color(roleColor)) {
            Box(contentAlignment = Alignment.Center) {
                Text(currentUser.name.take(1).uppercase(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(currentUser.name, color = textDark, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Text("${currentUser.role.displayName} • ${currentUser.storeName ?: currentUser.department}", color = textMuted, fontSize = 12.sp)
        }
        Surface(
            modifier = Modifier.clickable(onClick = OpenMyScheduleDetailDialog(showMyScheduleDetailDialog)),
            shape = RoundedCornerShape(20.dp),
            color = if (isTodayOff) Color(0xFFEFF6FF) else Color(0xFFF0FDF4)
        ) { ViewDetailText(isTodayOff)() }
    }
}

@Composable
internal fun RoleMenuContent(onNavigateToRoleMenu: () -> Unit, roleColor: Long, currentUser: User) {
    DashboardLinkCard(Icons.Default.ManageAccounts, "Menu ${currentUser.role.displayName}", "Kelola karyawan, cuti dan penjualan", Color(roleColor), onNavigateToRoleMenu)
}

@Composable
internal fun ServerControlContent(onNavigateToServerControl: () -> Unit, context: Context) {
    val status = if (LannotroTabletServerService.isServerRunning) "Aktif di http://${LannotroTabletServerService.getDeviceIp(context)}:${LannotroTabletServerService.SERVER_PORT}" else "Server tablet belum berjalan"
    DashboardLinkCard(Icons.Default.Dns, "Kontrol Server", status, Color(0xFF1E293B), onNavigateToServerControl)
}

@Composable
internal fun StockManagementContent(currentUser: User, onNavigateToStockManagement: () -> Unit) {
    DashboardLinkCard(Icons.Default.Inventory, "Manajemen Stok", "Stok & harga ${currentUser.storeName ?: "toko"}", Color(0xFF0E7490), onNavigateToStockManagement)
}

@Composable
private fun DashboardLinkCard(icon: ImageVector, title: String, subtitle: String, color: Color, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.08f))
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = textMuted, fontSize = 11.sp)
            }
        }
    }
}

@Composable
internal fun StatMiniCard(modifier: Modifier, icon: ImageVector, title: String, value: String, color: Color, onClick: (() -> Unit)?) {
    Card(
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.fillMaxWidth().padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(22.dp))
            Spacer(Modifier.height(4.dp))
            Text(title, color = textMuted, fontSize = 10.sp)
            Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/** The shift badge of a working day in the weekly schedule. */
@Composable
internal fun ShiftBadge(currentUser: User) {
    Text(currentUser.shift, Modifier.padding(horizontal = 6.dp, vertical = 2.dp), Color(0xFF15803D), 9.sp, fontWeight = FontWeight.Bold)
}
