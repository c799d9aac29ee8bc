package com.lannotro.staffcontrol.model

/**
 * Only id, name, email, role and department lack defaults and must be supplied. Location fields
 * stay null, and locationPingTimestamp stays 0, until set.
 */
data class User(
    val id: String,
    val name: String,
    val email: String,
    val password: String = "123",
    val role: UserRole,
    val department: String,
    val shift: String = "Shift Pagi (08:00 - 17:00)",
    val storeId: String? = null,
    val storeName: String? = null,
    
    // Last known location
    val latitude: Double? = null,
    val longitude: Double? = null,
    val lastLocationName: String? = null,
    val lastLocationTime: String? = null,
    
    // Emergency alarm state
    val isEmergencyAlarmTriggered: Boolean = false,
    val alarmTriggeredBy: String? = null,
    val isOnline: Boolean = false,
    val phoneNumber: String = "",
    
    // Scheduled weekly days off
    val offDays: List<String> = emptyList(),
    
    // Device the account is bound to
    val boundDeviceId: String = "",
    val boundDeviceName: String = "",
    
    // Timestamp of the last location ping
    val locationPingTimestamp: Long = 0L
)
