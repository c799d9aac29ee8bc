/*
 * Creates an OpenStreetMap-backed MapView for a context and publishes it to shared state so other
 * code, such as the focus action, can reach it. It sets the tile source and enables pinch zoom. It
 * hides the zoom buttons, then centers the map at zoom 15.5.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.LocationUtils
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView

// Create MapView with OpenStreetMap
internal class MapViewFactory(
    private val currentUser: User,
    private val stores: List<Store>,
    private val mapViewInstance: MutableState<MapView?>
) : (Context) -> MapView {
    override fun invoke(ctx: Context): MapView {
        val mapView = MapView(ctx)
        // Each call overwrites the shared reference, so it always points at the most recently
        // created view.
        mapViewInstance.value = mapView
        mapView.setTileSource(TileSourceFactory.MAPNIK) // OpenStreetMap style
        mapView.setMultiTouchControls(true) // Support pinch-to-zoom
        mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        
        // Latitude and longitude fall back independently: a user with latitude but no longitude
        // gets their own latitude paired with the first store's longitude, or with the office
        // longitude if there are no stores.
        val centerLat = currentUser.latitude ?: stores.firstOrNull()?.latitude ?: LocationUtils.OFFICE_LATITUDE
        val centerLng = currentUser.longitude ?: stores.firstOrNull()?.longitude ?: LocationUtils.OFFICE_LONGITUDE
        
        mapView.controller.setZoom(15.5)
        mapView.controller.setCenter(GeoPoint(centerLat, centerLng))
        
        return mapView
    }
}
