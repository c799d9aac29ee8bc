/*
 * Renders a form inside the caller's column where an intern types an activity title and a learning
 * summary and saves them as a logbook entry. The text fields write into states the caller holds.
 * The save button checks both trimmed values and builds an InternLogbook from the current user and
 * the clock. It then passes the entry to onAddLogbook and clears the fields and the add-dialog
 * flag. The secondary button only sets that flag, so the caller decides what to show from it.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.textDark
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Card content holding the form for writing today's logbook entry. */
@Composable
internal fun ColumnScope.InternLogbookScreenColumnContent(
    activityTitleState: MutableState<String>,
    learningOutputState: MutableState<String>,
    showAddDialogState: MutableState<Boolean>,
    context: Context,
    currentUser: User,
    onAddLogbook: (InternLogbook) -> Unit,
) {
    // The states are owned by the caller, so every edit and reset below writes straight back to
    // the caller.
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            "Tulis Logbook Aktivitas Hari Ini",
            color = textDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold
        )
        // Stores the text exactly as typed; trimming happens only on save, so a title of only
        // spaces is accepted here but rejected there.
        OutlinedTextField(
            value = activityTitleState.value,
            onValueChange = { activityTitleState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { androidx.compose.material3.Text("Judul aktivitas") },
            placeholder = { androidx.compose.material3.Text("Contoh: Rapat koordinasi tim") },
            singleLine = true
        )
        // Holds the raw summary like the title field; minLines only sets the box's starting height
        // and does not require any amount of text.
        OutlinedTextField(
            value = learningOutputState.value,
            onValueChange = { learningOutputState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { androidx.compose.material3.Text("Ringkasan pembelajaran / hasil kerja") },
            placeholder = { androidx.compose.material3.Text("Apa yang kamu pelajari atau kerjakan hari ini?") },
            minLines = 4
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Only raises the dialog flag and leaves the typed text alone; within this form, only
            // a successful save lowers the flag again.
            TextButton(onClick = {
                showAddDialogState.value = true
            }) { androidx.compose.material3.Text("Tambah Log") }
            Spacer(modifier = Modifier.width(8.dp))
            // Both checks use trimmed copies, and those trimmed strings are what get saved. The id
            // is "LOG-" plus the millisecond clock modulo 100000, so 987654321 gives 54321 and
            // "LOG-54321". The date is formatted in the Indonesian locale as day, full month name
            // and year. onAddLogbook runs before the states are cleared, and the entry already
            // holds its own strings, so the reset does not change what was passed.
            Button(
                onClick = {
                    val title = activityTitleState.value.trim()
                    val output = learningOutputState.value.trim()
                    if (title.isEmpty() || output.isEmpty()) {
                        Toast.makeText(
                            context,
                            "Judul aktivitas dan ringkasan wajib diisi",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Leaves the click handler early, so onAddLogbook is not called and both
                        // fields keep their text for correction.
                        return@Button
                    }
                    val entry = InternLogbook(
                        id = "LOG-${System.currentTimeMillis() % 100000}",
                        internId = currentUser.id,
                        internName = currentUser.name,
                        date = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date()),
                        activityTitle = title,
                        learningOutput = output
                    )
                    onAddLogbook(entry)
                    activityTitleState.value = ""
                    learningOutputState.value = ""
                    showAddDialogState.value = false
                    Toast.makeText(context, "Logbook aktivitas tersimpan", Toast.LENGTH_SHORT)
                        .show()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0D9488)
                )
            ) { androidx.compose.material3.Text("Save Log") }
        }
    }
}
