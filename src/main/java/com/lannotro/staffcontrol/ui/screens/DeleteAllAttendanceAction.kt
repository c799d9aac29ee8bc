package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.YearMonthKey

/**
 * Confirm handler that removes a user's whole attendance history.
 */
internal class DeleteAllAttendanceAction(
    private val onDeleteUserAttendance: (String, String, YearMonthKey?, Boolean) -> Unit,
    private val target: User,
    private val context: android.content.Context,
    private val userToDeleteTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // A null month asks for every month's records; false leaves the user account in place.
        onDeleteUserAttendance(target.id, target.name, null, false)
        android.widget.Toast.makeText(
            context,
            "Semua riwayat absen ${target.name} dihapus!",
            android.widget.Toast.LENGTH_SHORT
        ).show()
        userToDeleteTarget.value = null
    }
}
