/*
 * Rebuilds every overlay on a map view from scratch each time it is invoked. It first clears the
 * existing overlays. It then adds a translucent circle and a pin for each store that has both
 * coordinates. Finally it adds a marker for each filtered user that has both coordinates. Tapping
 * a staff marker writes that user into the shared selection state, which links the map to whatever
 * observes that state.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Color
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

// Update Overlays on Map Dynamically
internal class MapOverlayUpdater(
    private val stores: List<Store>,
    private val filteredUsers: List<User>,
    private val currentUser: User,
    private val context: Context,
    private val selectedUser: MutableState<User?>
) : (MapView) -> Unit {
    override fun invoke(mapView: MapView) {
        // Clearing first means repeated calls replace the previous set instead of stacking
        // duplicates, but it also drops any overlay that other code added to this map.
        mapView.overlays.clear()
        
        // 1. Add pins for active Locations (Geofence Center Markers & Circles)
        stores.forEach { store ->
            if (store.latitude != null && store.longitude != null) {
                // Stores missing either coordinate get neither circle nor pin; the null check just
                // above is what keeps the !! from throwing.
                val storePoint = GeoPoint(store.latitude!!, store.longitude!!)
                
                // Draw Circular Geofence Radius
                val circle = Polygon().apply {
                    // The geofence is a polygon approximating a circle of the store's radius in
                    // meters around its center, so a radius of 100 gives a 100 m ring.
                    points = Polygon.pointsAsCircle(storePoint, store.radiusMeters.toDouble())
                    fillPaint.color = Color.argb(35, 15, 118, 110) // Soft Teal highlight
                    outlinePaint.color = Color.rgb(15, 118, 110) // Primary Teal border
                    outlinePaint.strokeWidth = 3f
                }
                mapView.overlays.add(circle)
                
                // Draw custom location marker pin
                val storeMarker = Marker(mapView).apply {
                    position = storePoint
                    title = "🏪 ${store.name}"
                    snippet = "Radius Absen: ${store.radiusMeters} Meter"
                    icon = createStoreMarkerIcon(context, store.name)
                    // Anchoring at center-bottom puts the pin's tip on the coordinate rather than
                    // the icon's middle.
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                }
                mapView.overlays.add(storeMarker)
            }
        }
        
        // 2. Add Staff markers overlays dynamically based on active filters
        filteredUsers.forEach { staffUser ->
            if (staffUser.latitude != null && staffUser.longitude != null) {
                val staffPoint = GeoPoint(staffUser.latitude!!, staffUser.longitude!!)
                // Matched by id rather than object identity, so the signed-in user's own entry
                // gets the self variant of the icon.
                val isSelf = staffUser.id == currentUser.id
                val staffMarker = Marker(mapView).apply {
                    position = staffPoint
                    title = "${staffUser.name} (${staffUser.role.displayName})"
                    // A null time shows Aktif and a null location shows a dash.
                    snippet = "Waktu: ${staffUser.lastLocationTime ?: "Aktif"}\nLokasi: ${staffUser.lastLocationName ?: "-"}"
                    icon = createStaffMarkerIcon(context, staffUser.name, staffUser.role, isSelf, staffUser.isEmergencyAlarmTriggered)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    // Setting this listener replaces the marker's default tap handling, and
                    // returning true consumes the tap.
                    setOnMarkerClickListener { _, _ ->
                        selectedUser.value = staffUser
                        true
                    }
                }
                mapView.overlays.add(staffMarker)
            }
        }
        // Requests a redraw so the rebuilt overlays show without waiting for another map event.
        mapView.invalidate()
    }
}
