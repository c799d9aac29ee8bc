/*
 * Builds the dashboard grid's tiles from the user's role. operationalActionsFor lists every
 * OperationalGridItem in a fixed menu order. Ten tiles at the top and Pengaturan at the end are
 * given to every role. Each of the other ten is guarded by a role check that yields null when the
 * role is not allowed, and listOfNotNull drops those nulls without changing the order of the rest.
 * A tile's onClick only passes its CurrentScreen to the supplied onNavigate, so the actual
 * navigation stays with the caller and this code holds no state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.lannotro.staffcontrol.CurrentScreen
import com.lannotro.staffcontrol.model.UserRole

/**
 * One grid tile: a label, an icon, a tint colour and the action run on tap. Because it is a data
 * class, equality also compares onClick. Each call to operationalActionsFor creates new capturing
 * lambdas, so tiles from separate calls are not equal even when their titles match.
 */
data class OperationalGridItem(
    val title: String,
    val icon: ImageVector,
    val tintColor: Color,
    val onClick: () -> Unit,
)

/**
 * These are the roles that get the Live Tracking tile; every other guarded tile builds its own
 * role set inline. For example, PROMOTOR is not in this set and passes only the Follow Up WA, Data
 * Konsumen and Stok Barang checks, so its grid has 14 tiles. ADMIN appears in every check and gets
 * all 21.
 */
private val managers = setOf(UserRole.ADMIN, UserRole.HRD, UserRole.HEADSTORE, UserRole.SUPERVISOR, UserRole.IT)

/**
 * The dashboard's grid: one tile for each screen the role may use, in menu order. Screens whose
 * rules depend on the role further (approvals, edits) check the role themselves.
 */
fun operationalActionsFor(role: UserRole, onNavigate: (CurrentScreen) -> Unit): List<OperationalGridItem> = listOfNotNull(
    OperationalGridItem("Tugas", Icons.Default.Assignment, Color(0xFF2563EB)) { onNavigate(CurrentScreen.TASKS) },
    OperationalGridItem("Riwayat Absen", Icons.Default.History, Color(0xFF0F766E)) { onNavigate(CurrentScreen.HISTORY) },
    OperationalGridItem("Cuti & Izin", Icons.Default.EventBusy, Color(0xFF6B21A8)) { onNavigate(CurrentScreen.LEAVE_REQUEST) },
    OperationalGridItem("Chat & Telepon", Icons.Default.Chat, Color(0xFF0284C7)) { onNavigate(CurrentScreen.CHAT_CALL) },
    OperationalGridItem("Jadwal Staf", Icons.Default.CalendarMonth, Color(0xFFB45309)) { onNavigate(CurrentScreen.STAFF_SCHEDULE) },
    OperationalGridItem("Manajemen Role", Icons.Default.Badge, Color(0xFF1E3A8A)) { onNavigate(CurrentScreen.ROLE_MANAGEMENT) },
    OperationalGridItem("Hukuman Iklan", Icons.Default.Gavel, Color(0xFFB71C1C)) { onNavigate(CurrentScreen.PUNISHMENT) },
    OperationalGridItem("Ekspor Bulanan", Icons.Default.TableChart, Color(0xFF16A34A)) { onNavigate(CurrentScreen.MONTHLY_EXPORT) },
    OperationalGridItem("Validasi GPS", Icons.Default.MyLocation, Color(0xFF0D9488)) { onNavigate(CurrentScreen.GPS_VALIDATION) },
    OperationalGridItem("Changelog IT", Icons.Default.NewReleases, Color(0xFF0284C7)) { onNavigate(CurrentScreen.IT_CHANGELOG) },
    if (role in managers) OperationalGridItem("Live Tracking", Icons.Default.Map, Color(0xFFBE185D)) { onNavigate(CurrentScreen.LIVE_TRACKING) } else null,
    if (role == UserRole.ADMIN || role == UserRole.HRD) OperationalGridItem("Anggota", Icons.Default.Groups, Color(0xFF6B21A8)) { onNavigate(CurrentScreen.OWNER_MEMBER_REGISTRATION) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HRD, UserRole.HEADSTORE)) OperationalGridItem("Promotor", Icons.Default.PersonAdd, Color(0xFFBE185D)) { onNavigate(CurrentScreen.PROMOTOR_REGISTRATION) } else null,
    if (role == UserRole.ADMIN || role == UserRole.HEADSTORE) OperationalGridItem("Jobdesk Toko", Icons.Default.Checklist, Color(0xFFB45309)) { onNavigate(CurrentScreen.HEADSTORE_JOBDESK_CONFIG) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HEADSTORE, UserRole.PROMOTOR)) OperationalGridItem("Follow Up WA", Icons.Default.Forum, Color(0xFF16A34A)) { onNavigate(CurrentScreen.FOLLOWUP_WA) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HEADSTORE, UserRole.PROMOTOR)) OperationalGridItem("Data Konsumen", Icons.Default.ContactPage, Color(0xFF0E7490)) { onNavigate(CurrentScreen.CUSTOMER_ENTRY) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HEADSTORE, UserRole.SUPERVISOR)) OperationalGridItem("Toko", Icons.Default.Store, Color(0xFF0F766E)) { onNavigate(CurrentScreen.STORE_MANAGEMENT) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HEADSTORE, UserRole.KASIR, UserRole.PROMOTOR)) OperationalGridItem("Stok Barang", Icons.Default.Inventory, Color(0xFF0E7490)) { onNavigate(CurrentScreen.STOCK_MANAGEMENT) } else null,
    if (role in setOf(UserRole.ADMIN, UserRole.HRD, UserRole.HEADSTORE, UserRole.MAGANG)) OperationalGridItem("Logbook Magang", Icons.Default.MenuBook, Color(0xFF0D9488)) { onNavigate(CurrentScreen.INTERN_LOGBOOK) } else null,
    if (role == UserRole.ADMIN || role == UserRole.IT) OperationalGridItem("Server Kontrol", Icons.Default.Dns, Color(0xFF1E293B)) { onNavigate(CurrentScreen.SERVER_CONTROL) } else null,
    OperationalGridItem("Pengaturan", Icons.Default.Settings, Color(0xFF475569)) { onNavigate(CurrentScreen.SETTINGS) }
)
