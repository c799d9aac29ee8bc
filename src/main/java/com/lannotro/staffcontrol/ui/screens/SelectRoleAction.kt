/*
 * Click handler for one role option in the add-user form. It stores the chosen role and overwrites
 * the ID and department states shared with AddNewUserAction, so choosing a role after typing
 * either field replaces what was typed. The user list is read only for its size.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class SelectRoleAction(
    private val role: UserRole,
    private val usersList: List<User>,
    private val newEmpRole: MutableState<UserRole>,
    private val newEmpId: MutableState<String>,
    private val newEmpDept: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        newEmpRole.value = role
        // Pre-fill the ID with a role prefix and the department with the role's default
        newEmpId.value = when (role) {
                                    UserRole.ADMIN -> "ADM"
                                    UserRole.IT -> "ITC"
                                    UserRole.HRD -> "HRD"
                                    UserRole.HEADSTORE -> "HST"
                                    UserRole.SUPERVISOR -> "SPV"
                                    UserRole.PROMOTOR -> "PRM"
                                    UserRole.KASIR -> "KSR"
                                    UserRole.MAGANG -> "MGN"
                                    UserRole.STAFF -> "STF"
                                } + "-00" + (usersList.size + 1)
        newEmpDept.value = when (role) {
                                    UserRole.ADMIN -> "Executive & Direksi"
                                    UserRole.IT -> "Information Technology"
                                    UserRole.HRD -> "Human Resources (SDM)"
                                    UserRole.HEADSTORE -> "Manajemen Toko"
                                    UserRole.SUPERVISOR -> "Kontrol Operasional"
                                    UserRole.PROMOTOR -> "Promosi & Penjualan"
                                    UserRole.KASIR -> "Kasir & Pengelola Stok"
                                    UserRole.MAGANG -> "Program Magang & Belajar"
                                    UserRole.STAFF -> "Operasional & Logistik"
                                }
    }
}
