package com.lannotro.staffcontrol.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

object LocationUtils {
    
    // Koordinat pusat kantor (lokasi target absensi)
    // Anda bisa mengubah nilai ini menjadi koordinat kantor asli Anda di lapangan.
    const val OFFICE_LATITUDE = -6.888517
    const val OFFICE_LONGITUDE = 109.669585
    const val MAX_RADIUS_METERS = 100.0 // Radius toleransi maksimal 100 meter
    
    fun calculateDistanceMeters(
        userLat: Double,
        userLng: Double,
        targetLat: Double = OFFICE_LATITUDE,
        targetLng: Double = OFFICE_LONGITUDE
    ): Float {
        // distanceBetween writes into this array, and with size 1 only the distance in meters is
        // filled.
        val results = FloatArray(1)
        Location.distanceBetween(userLat, userLng, targetLat, targetLng, results)
        return results[0]
    }
    
    fun isWithinRadius(
        userLat: Double,
        userLng: Double,
        targetLat: Double = OFFICE_LATITUDE,
        targetLng: Double = OFFICE_LONGITUDE,
        maxMeters: Double = MAX_RADIUS_METERS
    ): Boolean {
        val distance = calculateDistanceMeters(userLat, userLng, targetLat, targetLng)
        // The boundary is inclusive, so a distance of exactly 100 m counts as inside.
        return distance <= maxMeters
    }

    /**
     * Meminta pembaruan koordinat posisi secara real-time dari sistem koordinat perangkat Android.
     */
    @SuppressLint("MissingPermission")
    fun getDeviceCurrentLocation(context: Context, onLocationReceived: (Location) -> Unit) {
        // Without a LocationManager this returns silently and the callback never runs.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        
        var bestLocation: Location? = null
        try {
            // Ambil lokasi terakhir yang paling akurat dari semua provider yang aktif
            val providers = locationManager.getProviders(true)
            
            for (provider in providers) {
                val location = locationManager.getLastKnownLocation(provider)
                if (location != null) {
                    // A smaller accuracy value means a tighter error radius, so the most precise
                    // cached fix wins whatever its age.
                    if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                        bestLocation = location
                    }
                }
            }
        } catch (e: Exception) {
            // Abaikan error akses layanan lokasi
        }
            
        // The callback can run twice, first with this cached fix and then with the live one, so
        // callers must accept repeat calls.
        if (bestLocation != null) {
            onLocationReceived(bestLocation)
        }
            
        // Without location permission these calls throw; the exception is swallowed and only the
        // cached fix, if any, is delivered.
        try {
            // Daftarkan listener responsif untuk mendapatkan update otomatis secara langsung
            val locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    onLocationReceived(location)
                    try {
                        // Removing itself after the first fix makes the listener one-shot.
                        locationManager.removeUpdates(this)
                    } catch (ex: Exception) {}
                }
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            
            // GPS is preferred and network is used only when GPS is off. With both off no live
            // update is requested and the callback may never run.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates arrive on the main looper, so the callback runs on the main thread.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000L,
                    1.0f,
                    locationListener,
                    Looper.getMainLooper()
                )
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1000L,
                    1.0f,
                    locationListener,
                    Looper.getMainLooper()
                )
            }
            // Without a fix within a minute the request is dropped, so it does not stay registered.
            Handler(Looper.getMainLooper()).postDelayed({ locationManager.removeUpdates(locationListener) }, 60_000L)
        } catch (e: Exception) {
            // Abaikan error akses layanan lokasi
        }
    }
}
