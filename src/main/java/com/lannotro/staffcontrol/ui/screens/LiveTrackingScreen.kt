/*
 * Shows stores and located staff on an osmdroid MapView hosted in AndroidView, with a list of the
 * same staff below it. A user is kept only if both coordinates are present and the role filter is
 * "SEMUA" or equals the user's role name. The map and list therefore always hold the same people.
 * Three remembered states tie the parts together: the MapView holder given to MapViewFactory, the
 * selected user written by MapOverlayUpdater and by list-row taps, and the filter chosen in
 * RoleFilterChipRow. Marker icons are drawn at runtime as bitmaps.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Stores (pin and attendance radius) and every staff member with a known position on one map,
 * filtered by role. A marker tap selects a person; a list row also centres the map on them.
 * Positions arrive through sync; onRefreshLocations asks the caller to send this device's position
 * and pull again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveTrackingScreen(
    currentUser: User,
    usersList: List<User>,
    stores: List<Store>,
    onRefreshLocations: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // List taps use this holder to move the camera. Until a view is stored here, focusOnUser
    // changes only the selection.
    val mapViewInstance = remember { mutableStateOf<MapView?>(null) }
    val selectedUser = remember { mutableStateOf<User?>(null) }
    // "SEMUA" means no role filter. Any other value is compared with UserRole.name.
    val selectedRoleFilter = remember { mutableStateOf("SEMUA") }
    val roleColor = Color(currentUser.role.badgeColorHex)
    // Example: a user with a latitude but a null longitude is dropped from both the map and the
    // list. With the filter at "HRD", only HRD users with both coordinates remain.
    val filteredUsers = usersList.filter {
        it.latitude != null && it.longitude != null && (selectedRoleFilter.value == "SEMUA" || it.role.name == selectedRoleFilter.value)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Live Tracking", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Kembali", tint = Color.White) } },
                actions = { IconButton(onClick = onRefreshLocations) { Icon(Icons.Default.Refresh, "Perbarui Lokasi", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = roleColor, titleContentColor = Color.White)
            )
        },
        containerColor = surfaceBg
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            RoleFilterChipRow(roleColor, selectedRoleFilter)
            // update is built from the current stores and filteredUsers on every recomposition, so
            // the overlays follow the filter. onRelease calls the MapView's onDetach when the view
            // leaves composition.
            AndroidView(
                factory = MapViewFactory(currentUser, stores, mapViewInstance),
                update = MapOverlayUpdater(stores, filteredUsers, currentUser, context, selectedUser),
                onRelease = { it.onDetach() },
                modifier = Modifier.fillMaxWidth().weight(1f)
            )
            // The detail panel shows only while someone is selected. A missing location name or
            // time prints "-".
            selectedUser.value?.let { u ->
                Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                    Text("${u.name} (${u.role.displayName})", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textDark)
                    Text("${u.lastLocationName ?: "-"} • ${u.lastLocationTime ?: "-"}", fontSize = 11.sp, color = textMuted)
                    if (u.isEmergencyAlarmTriggered) {
                        Text("🚨 Alarm darurat aktif", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = dangerRed)
                    }
                }
                HorizontalDivider()
            }
            // The map and the list both take weight 1f, so they split equally the height left
            // after the chips and the detail panel.
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(filteredUsers) { u ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = FocusOnUserAction(u, selectedUser, mapViewInstance))
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        Text(u.name, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textDark)
                        Text("${u.role.name} • ${u.lastLocationName ?: "-"} • ${u.lastLocationTime ?: "-"}", fontSize = 10.sp, color = textMuted)
                    }
                }
            }
        }
    }
}

/**
 * The selection is always set, even for a user without coordinates. The early returns only skip
 * moving the map. When both are present, the zoom goes to 17 first and then the camera animates to
 * the point.
 */
internal fun focusOnUser(selectedUser: MutableState<User?>, mapViewInstance: MutableState<MapView?>, u: User) {
    selectedUser.value = u
    val lat = u.latitude ?: return
    val lng = u.longitude ?: return
    mapViewInstance.value?.controller?.apply {
        setZoom(17.0)
        animateTo(GeoPoint(lat, lng))
    }
}

/**
 * Store pins use a fixed teal fill, no ring and the first character of the name. take(1) on an
 * empty name gives an empty label rather than an error.
 */
internal fun createStoreMarkerIcon(context: Context, storeName: String): Drawable =
    markerIcon(context, android.graphics.Color.rgb(15, 118, 110), storeName.take(1), ring = false)

/**
 * An emergency overrides the role colour with red, and isSelf adds the thicker ring. toInt keeps
 * the low 32 bits of badgeColorHex, the same ARGB layout that Color(...) reads on the screen.
 */
internal fun createStaffMarkerIcon(context: Context, name: String, role: UserRole, isSelf: Boolean, isEmergency: Boolean): Drawable =
    markerIcon(context, if (isEmergency) android.graphics.Color.RED else role.badgeColorHex.toInt(), name.take(1), ring = isSelf)

// A filled circle with the initial in white; a thicker white ring marks the user's own position.
private fun markerIcon(context: Context, fill: Int, label: String, ring: Boolean): Drawable {
    // This is 36dp in pixels. At density 2.0 it gives 72.
    val size = (36 * context.resources.displayMetrics.density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val centre = size / 2f
    paint.color = android.graphics.Color.WHITE
    canvas.drawCircle(centre, centre, centre, paint)
    paint.color = fill
    // The division applies to the if-expression. With size 72 and centre 36, a ring gives radius
    // 36 - 9 = 27, a 9px white band. Without a ring it gives 36 - 4.5 = 31.5, a 4.5px band.
    canvas.drawCircle(centre, centre, centre - size / if (ring) 8f else 16f, paint)
    paint.color = android.graphics.Color.WHITE
    // The text height equals the radius, half the icon's width.
    paint.textSize = centre
    paint.textAlign = Paint.Align.CENTER
    paint.isFakeBoldText = true
    // ascent is negative and descent positive. Subtracting half their sum from the centre puts the
    // glyphs' middle on the circle's centre.
    canvas.drawText(label.uppercase(), centre, centre - (paint.descent() + paint.ascent()) / 2, paint)
    return BitmapDrawable(context.resources, bitmap)
}
