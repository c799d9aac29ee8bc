/*
 * Like DeleteAllAttendanceAction, but it passes true as the last flag, which matches the
 * deleteAccount parameter in IgnoreDeleteCallback. It then shows a long toast and clears the
 * shared user state.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.YearMonthKey

internal class DeleteResignedUserAction(
    private val onDeleteUserAttendance: (String, String, YearMonthKey?, Boolean) -> Unit,
    private val target: User,
    private val context: Context,
    private val userToDeleteTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // The null month and the true flag are the only differences in the arguments compared with
        // DeleteAllAttendanceAction.
        onDeleteUserAttendance(target.id, target.name, null, true)
        // Uses LENGTH_LONG, while the other delete actions use LENGTH_SHORT.
        Toast.makeText(
            context,
            "${target.name} (Resign) dihapus permanen dari absen & akun!",
            Toast.LENGTH_LONG
        ).show()
        userToDeleteTarget.value = null
    }
}
