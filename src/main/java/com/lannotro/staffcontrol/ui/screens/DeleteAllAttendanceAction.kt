/*
 * Turns a delete confirmation into a no-argument function. It passes the target user's id and name
 * to the delete callback, shows a short toast, and then clears the shared user state.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.YearMonthKey

internal class DeleteAllAttendanceAction(
    private val onDeleteUserAttendance: (String, String, YearMonthKey?, Boolean) -> Unit,
    private val target: User,
    private val context: Context,
    private val userToDeleteTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // Passes a null month and false as the last flag. DeleteMonthAttendanceAction differs only
        // by passing the selected month.
        onDeleteUserAttendance(target.id, target.name, null, false)
        Toast.makeText(
            context,
            "Semua riwayat absen ${target.name} dihapus!",
            Toast.LENGTH_SHORT
        ).show()
        // Clearing the state comes last, after the callback and toast have used target.
        userToDeleteTarget.value = null
    }
}
