/*
 * Draws an alarm panel: a bell icon in a translucent circle, a headline, an explanation, a hint
 * card and one stop button, with the icon and most text in white over whatever background the
 * caller provides. AlarmHubContent takes the app's shared state holders, services and coroutine
 * scope at construction and keeps them untouched until the button is tapped. Content must be
 * called from inside a Column, since it is declared as a ColumnScope extension, and it nests its
 * own padded Column there. The button's click is the only place where the stored dependencies are
 * used.
 */
package com.lannotro.staffcontrol

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.ChatMessage
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.InAppCallSession
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.MasterShift
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.AppStorageManager
import com.lannotro.staffcontrol.util.CloudSyncService
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the app-wide state holders only to pass them to StopEmergencyAlarmAction; the screen's own
 * layout reads none of them. Each is passed as a MutableState, so the action gets the same holder
 * and not a copy of its current value.
 */
class AlarmHubContent(
    private val context: Context,
    private val storage: AppStorageManager,
    private val usersList: MutableState<List<User>>,
    private val loggedInUser: MutableState<User?>,
    private val coroutineScope: CoroutineScope,
    private val tasks: MutableState<List<StaffTask>>,
    private val attendanceHistory: MutableState<List<AttendanceRecord>>,
    private val leaveRequests: MutableState<List<LeaveRequest>>,
    private val salesReports: MutableState<List<SalesReport>>,
    private val followUpLeads: MutableState<List<FollowUpLead>>,
    private val stores: MutableState<List<Store>>,
    private val punishments: MutableState<List<AdPunishment>>,
    private val changelogs: MutableState<List<AppChangelogItem>>,
    private val internLogbooks: MutableState<List<InternLogbook>>,
    private val customerEntries: MutableState<List<PromotorCustomerEntry>>,
    private val chatMessages: MutableState<List<ChatMessage>>,
    private val masterShifts: MutableState<List<MasterShift>>,
    private val staffSchedules: MutableState<List<StaffSchedule>>,
    private val storeStocks: MutableState<List<StoreStockItem>>,
    private val activeCallSession: MutableState<InAppCallSession?>,
    private val cloudService: CloudSyncService,
    private val isSyncing: MutableState<Boolean>,
    private val isServerOnline: MutableState<Boolean>,
    private val lastSyncTime: MutableState<String>,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside another Column's
     * content; the outer receiver is not otherwise used here.
     */
    @Composable
    fun ColumnScope.Content() {
        // The 24 dp padding applies on all four sides; children are centred horizontally and
        // stacked from the top, with Spacers giving gaps of 16, 8, 16 and 20 dp between groups.
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
                // A 72 dp circle filled with white at 20% alpha, so the caller's background shows
                // through; with the 44 dp icon centred inside, a 14 dp ring remains on each side
                // ((72 − 44) / 2).
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .background(Color(0xFFFFFFFF).copy(alpha = 0.20f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // contentDescription gives screen readers a label for the bell icon, which
                    // otherwise carries no text.
                    Icon(
                        imageVector = Icons.Default.NotificationsActive,
                        contentDescription = "Alarm Hub",
                        tint = Color(0xFFFFFFFF),
                        modifier = Modifier.size(44.dp),
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // FontWeight.Black is the heaviest standard weight, which makes this the most
                // prominent line on the panel.
                Text(
                    text = "PERANGKAT DIBUNYIKAN!",
                    fontWeight = FontWeight.Black,
                    fontSize = 20.sp,
                    color = Color(0xFFFFFFFF),
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Drawn at 90% alpha so it reads as secondary to the headline above while keeping
                // the same white hue.
                Text(
                    text = "Google Hub Device Finder sedang membunyikan perangkat ini dengan volume maksimal.",
                    fontSize = 13.sp,
                    color = Color(0xFFFFFFFF).copy(alpha = 0.9f),
                    textAlign = TextAlign.Center,
                )
            // The wider 16 dp gap separates the icon-and-text group from the instruction card.
            Spacer(modifier = Modifier.height(16.dp))
            // The card's container is black at 25% alpha, so it darkens the caller's background
            // behind the hint rather than replacing it.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF000000).copy(alpha = 0.25f),
                ),
            ) {
                // fillMaxWidth is needed for TextAlign.Center to take effect across the card;
                // without it the Text wraps its content and centring has no visible result.
                Text(
                    text = "Tekan tombol di bawah untuk menghentikan alarm.",
                    fontSize = 12.sp,
                    color = Color(0xFFFFFFFF),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // A new StopEmergencyAlarmAction is built on every tap from the holders stored at
            // construction, and the trailing () invokes it at once. Because construction happens
            // inside onClick, recompositions create no action objects; only a tap does. The
            // MutableState holders themselves are passed, so the action works on the same state
            // that the rest of the app reads.
            Button(
                onClick = { 
                    StopEmergencyAlarmAction(
                        context = context,
                        storage = storage,
                        usersList = usersList,
                        loggedInUser = loggedInUser,
                        coroutineScope = coroutineScope,
                        tasks = tasks,
                        attendanceHistory = attendanceHistory,
                        leaveRequests = leaveRequests,
                        salesReports = salesReports,
                        followUpLeads = followUpLeads,
                        stores = stores,
                        punishments = punishments,
                        changelogs = changelogs,
                        internLogbooks = internLogbooks,
                        customerEntries = customerEntries,
                        chatMessages = chatMessages,
                        masterShifts = masterShifts,
                        staffSchedules = staffSchedules,
                        storeStocks = storeStocks,
                        activeCallSession = activeCallSession,
                        cloudService = cloudService,
                        isSyncing = isSyncing,
                        isServerOnline = isServerOnline,
                        lastSyncTime = lastSyncTime,
                    )()
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFFFFF)),
                shape = RoundedCornerShape(12.dp),
            ) {
                // The dark red label on the white button keeps the stop action in high contrast
                // against the white text above it.
                Text(text = "HENTIKAN ALARM", fontWeight = FontWeight.Bold, color = Color(0xFFB71C1C))
            }
        }
    }
}
