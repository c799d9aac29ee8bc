/*
 * Lists every screen the app can show as fixed enum constants, one per feature area, from login
 * and dashboard through to stock management.
 */
package com.lannotro.staffcontrol

enum class CurrentScreen {
    LOGIN,
    DASHBOARD,
    PROMOTOR_REGISTRATION,
    OWNER_MEMBER_REGISTRATION,
    HEADSTORE_JOBDESK_CONFIG,
    FOLLOWUP_WA,
    ROLE_MANAGEMENT,
    GPS_VALIDATION,
    TASKS,
    HISTORY,
    SETTINGS,
    PUNISHMENT,
    STORE_MANAGEMENT,
    LIVE_TRACKING,
    IT_CHANGELOG,
    LEAVE_REQUEST,
    INTERN_LOGBOOK,
    CUSTOMER_ENTRY,
    CHAT_CALL,
    STAFF_SCHEDULE,
    MONTHLY_EXPORT,
    SERVER_CONTROL,
    STOCK_MANAGEMENT
}
