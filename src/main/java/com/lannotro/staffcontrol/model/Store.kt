package com.lannotro.staffcontrol.model

// Toko
data class Store(
    val id: String,
    val name: String,
    val address: String,
    val headStoreId: String? = null,
    val headStoreName: String? = null,
    val supervisorId: String? = null,
    val supervisorName: String? = null,
    // Lokasi Koordinat Toko (Lat & Long)
    val latitude: Double? = null,
    val longitude: Double? = null,
    val radiusMeters: Int = 100
)
