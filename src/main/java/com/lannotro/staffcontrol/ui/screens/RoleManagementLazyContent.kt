/*
 * Builds the scrollable content of the role management screen by adding items to the given
 * LazyListScope, so an instance can be passed wherever a LazyListScope lambda is expected.
 * Sections come in a fixed order: an overview card, an optional sales section, an employee
 * directory limited by role, the leave section and a closing info card. The callbacks and
 * roleColor are only passed on to the cards, which decide what to do with them.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class RoleManagementLazyContent(
    private val showSalesModule: Boolean,
    private val salesReports: List<SalesReport>,
    private val currentUser: User,
    private val usersList: List<User>,
    private val leaveRequests: List<LeaveRequest>,
    private val showSalesDialog: MutableState<Boolean>,
    private val roleColor: Long,
    private val onVerifySalesReport: (String) -> Unit,
    private val canAddEmployee: Boolean,
    private val onDeleteUser: (String) -> Unit,
    private val onUpdateLeaveStatus: (String, LeaveRequestStatus) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Items appear on screen in the order they are added here, so reordering these steps reorders
     * the screen.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            RoleOverviewCard(
                usersList = usersList,
                leaveRequests = leaveRequests
            )
        }

        // When showSalesModule is false, the sales header and every report card are left out.
        if (showSalesModule) {
            scope.item {
                SalesSectionHeader(
                    currentUser = currentUser,
                    showSalesDialog = showSalesDialog,
                    roleColor = roleColor
                )
            }
            // Adds one card per report in list order; an empty list leaves only the header.
            scope.items(salesReports) { report ->
                SalesReportCard(
                    report = report,
                    currentUser = currentUser,
                    roleColor = roleColor,
                    onVerifySalesReport = onVerifySalesReport
                )
            }
        }

        // Staff and promotors do not get the employee directory
        if (currentUser.role != UserRole.STAFF && currentUser.role != UserRole.PROMOTOR) {
            scope.item {
                EmployeeSectionHeader(usersList = usersList)
            }
            scope.items(usersList) { user ->
                EmployeeCard(
                    user = user,
                    canAddEmployee = canAddEmployee,
                    currentUser = currentUser,
                    onDeleteUser = onDeleteUser
                )
            }
        }

        // The leave section is added for every role, including STAFF and PROMOTOR.
        scope.item {
            LeaveSectionHeader(currentUser = currentUser)
        }
        scope.items(leaveRequests) { request ->
            LeaveRequestCard(
                request = request,
                currentUser = currentUser,
                roleColor = roleColor,
                onUpdateLeaveStatus = onUpdateLeaveStatus
            )
        }
        // This card is always added last, so it shows even when every list is empty.
        scope.item {
            EmptyStateCard(
                title = "Semua modul admin tambahan sudah disiapkan",
                description = "Role Supervisor/Admin/BranchLeader sekarang sudah punya area CRUD karyawan, laporan sales, dan pengelolaan cuti di dalam satu layar manajemen."
            )
        }
    }
}
