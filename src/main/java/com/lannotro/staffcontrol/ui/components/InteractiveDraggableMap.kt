/*
 * Embeds an osmdroid MapView in Compose. The factory builds the view once, with the tile source, a
 * fixed zoom, a radius circle and one draggable marker. The update block redraws the circle around
 * the marker's current position with the latest radius on each recomposition. The marker listener,
 * created once, reads the newest callback and radius through rememberUpdatedState. onRelease
 * detaches the view when it leaves the UI.
 */
package com.lannotro.staffcontrol.ui.components

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * OpenStreetMap view of one store: a draggable pin with its attendance radius drawn around it.
 * Dropping the pin reports the new point through onMarkerDragEnd; the map is centred only once,
 * on the given point, and the radius follows radiusMeters.
 */
@Composable
fun InteractiveDraggableMap(
    latitude: Double,
    longitude: Double,
    radiusMeters: Int,
    storeName: String,
    onMarkerDragEnd: (Double, Double) -> Unit,
    modifier: Modifier = Modifier
) {
    // The drag listener is created only once inside the factory, so without rememberUpdatedState
    // it would keep calling the first callback it saw.
    val currentOnMarkerDragEnd by rememberUpdatedState(onMarkerDragEnd)
    // This gives the drag-end handler the current radius rather than the one from the first
    // composition.
    val currentRadius by rememberUpdatedState(radiusMeters)
    AndroidView(
        factory = { ctx ->
            MapView(ctx).apply {
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                controller.setZoom(17.0)
                // Latitude and longitude are read only here and for the pin. Later changes to
                // these parameters move neither the camera nor the marker.
                controller.setCenter(GeoPoint(latitude, longitude))
                // The polygon starts with no points; the update block, which runs after the
                // factory, draws the first circle.
                val circle = Polygon().apply {
                    fillPaint.color = Color.argb(35, 15, 118, 110)
                    outlinePaint.color = Color.rgb(15, 118, 110)
                    outlinePaint.strokeWidth = 3f
                }
                val pin = Marker(this).apply {
                    position = GeoPoint(latitude, longitude)
                    title = storeName
                    isDraggable = true
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                        override fun onMarkerDrag(marker: Marker) {}
                        override fun onMarkerDragStart(marker: Marker) {}
                        override fun onMarkerDragEnd(marker: Marker) {
                            // The circle is rebuilt at the drop point and the view invalidated
                            // before the new coordinates are reported.
                            circle.points = Polygon.pointsAsCircle(marker.position, currentRadius.toDouble())
                            invalidate()
                            currentOnMarkerDragEnd(marker.position.latitude, marker.position.longitude)
                        }
                    })
                }
                overlays.add(circle)
                overlays.add(pin)
            }
        },
        update = { mapView ->
            val pin = mapView.overlays.filterIsInstance<Marker>().first()
            mapView.overlays.filterIsInstance<Polygon>().first().points = Polygon.pointsAsCircle(pin.position, radiusMeters.toDouble())
            mapView.invalidate()
        },
        onRelease = { it.onDetach() },
        modifier = modifier
    )
}
