/*
 * Click handler for choosing a target role in the add-task form. It sets the role and overwrites
 * the assignee with a fixed name for that role, discarding anything typed before. The when
 * expression must cover every role constant, so adding a role to the enum fails to compile until a
 * branch is added here.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.UserRole

internal class TaskListScreenRoleSelected(
    private val role: UserRole,
    private val newTargetRoleState: MutableState<UserRole>,
    private val newAssigneeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        newTargetRoleState.value = role
        // Pre-fills the assignee with the default person for the chosen role
        newAssigneeState.value =
            when (role) {
                UserRole.ADMIN -> "Rizal Hakim"
                UserRole.IT -> "Fajar Nugroho"
                UserRole.HRD -> "Rina Kartika"
                UserRole.HEADSTORE -> "Yusuf Hidayat"
                UserRole.SUPERVISOR -> "Tono Saputra"
                UserRole.PROMOTOR -> "Wulan Sari"
                UserRole.KASIR -> "Kasir Toko"
                UserRole.MAGANG -> "Peserta Magang"
                UserRole.STAFF -> "Joko Susilo"
            }
    }
}
