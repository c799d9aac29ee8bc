package com.lannotro.staffcontrol.util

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

// The whole data set as the server keeps it; the JSON keys are these names.
data class CloudDatabaseState(
    val users: List<User>,
    val tasks: List<StaffTask>,
    val attendance: List<AttendanceRecord>,
    val leaves: List<LeaveRequest>,
    val sales: List<SalesReport>,
    val followUpLeads: List<FollowUpLead>,
    val stores: List<Store>,
    val punishments: List<AdPunishment>,
    val changelogs: List<AppChangelogItem>,
    val internLogbooks: List<InternLogbook>,
    val customerEntries: List<PromotorCustomerEntry>,
    val chatMessages: List<ChatMessage>,
    val masterShifts: List<MasterShift>,
    val staffSchedules: List<StaffSchedule>,
    val storeStocks: List<StoreStockItem>,
    val activeCallSession: InAppCallSession? = null,
    val updatedAt: String = ""
)
