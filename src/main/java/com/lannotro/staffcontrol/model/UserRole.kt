/*
 * Defines the nine user roles, each pairing a display label with a badge colour value.
 */
package com.lannotro.staffcontrol.model

/**
 * Each constant passes its label, then its colour Long, positionally in this order.
 */
enum class UserRole(val displayName: String, val badgeColorHex: Long) {
    ADMIN("Admin Pusat", 0xFFB71C1C),
    IT("IT Specialist & System Engineer", 0xFF0284C7),
    HRD("HRD & Human Capital", 0xFF6B21A8),
    HEADSTORE("Head Store / Kepala Toko", 0xFFB45309),
    SUPERVISOR("Field Supervisor", 0xFF0F766E),
    PROMOTOR("Promotor & Sales Representative", 0xFFBE185D),
    KASIR("Kasir / Pengelola Stok & Harga", 0xFF0E7490),
    MAGANG("Peserta Magang / PKL / Intern", 0xFF0D9488),
    STAFF("Operational Staff", 0xFF1E3A8A)
}
