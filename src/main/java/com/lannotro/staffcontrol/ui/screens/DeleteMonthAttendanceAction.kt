/*
 * Same flow as DeleteAllAttendanceAction, except that it passes the currently selected month
 * instead of null. The toast also names that month through displayName().
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.YearMonthKey

internal class DeleteMonthAttendanceAction(
    private val onDeleteUserAttendance: (String, String, YearMonthKey?, Boolean) -> Unit,
    private val target: User,
    private val context: Context,
    private val selectedMonth: MutableState<YearMonthKey>,
    private val userToDeleteTarget: MutableState<User?>
) : () -> Unit {
    override fun invoke() {
        // selectedMonth.value is read when the action is invoked, not when it is built. So both
        // the callback and the toast use whatever month is selected at that moment.
        onDeleteUserAttendance(target.id, target.name, selectedMonth.value, false)
        Toast.makeText(
            context,
            "Absen ${target.name} bulan ${selectedMonth.value.displayName()} dihapus!",
            Toast.LENGTH_SHORT
        ).show()
        // Resets the shared user state only after the callback has run and the toast has been
        // shown.
        userToDeleteTarget.value = null
    }
}
