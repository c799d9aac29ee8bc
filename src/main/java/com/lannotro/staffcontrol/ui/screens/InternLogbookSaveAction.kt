/*
 * Turns the dialog's title and output state into a new logbook entry for the current user and
 * submits it. If both fields are non-blank, it passes the entry to the add callback, closes the
 * dialog and shows a long toast. Otherwise the dialog stays open and a short toast appears.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class InternLogbookSaveAction(
    val context: android.content.Context,
    val currentUser: User,
    val onAddLogbook: (InternLogbook) -> Unit,
    val activityTitleState: MutableState<String>,
    val learningOutputState: MutableState<String>,
    val showAddDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (activityTitleState.value.isNotBlank() && learningOutputState.value.isNotBlank()) {
            val log = InternLogbook(
                id = "LOG-${System.currentTimeMillis() % 100000}",
                internId = currentUser.id,
                internName = currentUser.name,
                date = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date()),
                activityTitle = activityTitleState.value,
                learningOutput = learningOutputState.value,
                createdAt = SimpleDateFormat(
                    "HH:mm 'WIB'",
                    Locale.getDefault()
                ).format(Date())
            )

            onAddLogbook(log)
            showAddDialogState.value = false
            android.widget.Toast.makeText(
                context,
                "Logbook berhasil disimpan & dikirim ke mentor!",
                android.widget.Toast.LENGTH_LONG
            ).show()
        } else {
            android.widget.Toast.makeText(
                context,
                "Lengkapi judul dan output pembelajaran!",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
}
