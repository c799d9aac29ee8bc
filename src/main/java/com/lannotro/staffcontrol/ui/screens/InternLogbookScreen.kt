/*
 * Shows an intern logbook. The current user's role decides two things: whether the list holds
 * every entry or only the user's own, and whether an entry form card appears above the list. The
 * form card and the "Tambah Log" dialog get the same three remembered states (title, learning
 * output and dialog visibility). So whatever one of them writes, the other reads. Saving and
 * approving go out only through onAddLogbook and onApproveLogbook. The screen never changes the
 * logbooks list, so new or approved entries appear only when the caller passes an updated list.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.SurfaceBg
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted

/** Interns write the day's log and see their own entries; every other role sees all and approves. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InternLogbookScreen(
    currentUser: User,
    logbooks: List<InternLogbook>,
    onAddLogbook: (InternLogbook) -> Unit,
    onApproveLogbook: (logId: String, mentorFeedback: String) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // These states live in remember, not rememberSaveable. Draft text survives recomposition but
    // not recreation of the activity.
    val activityTitleState = remember { mutableStateOf("") }
    val learningOutputState = remember { mutableStateOf("") }
    val showAddDialogState = remember { mutableStateOf(false) }
    // Every role except MAGANG counts as a mentor. For example, HRD or ADMIN sees all entries and
    // the approve buttons, while MAGANG sees only entries whose internId equals its own id.
    val isMentor = currentUser.role != UserRole.MAGANG
    // This is recomputed on each recomposition. An intern with no entries gets an empty list, so
    // only the form card shows.
    val filteredList = if (isMentor) logbooks else logbooks.filter { it.internId == currentUser.id }

    Scaffold(
        containerColor = SurfaceBg,
        topBar = {
            TopAppBar(
                title = { Text("Logbook Magang", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF0D9488), titleContentColor = Color.White)
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // showAddDialogState is handed only to this form card, so for mentors nothing on this
            // screen turns the dialog on.
            if (!isMentor) {
                item {
                    Card(modifier = Modifier.fillMaxWidth().padding(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        InternLogbookScreenColumnContent(activityTitleState, learningOutputState, showAddDialogState, context, currentUser, onAddLogbook)
                    }
                }
            }
            // InternLogbookListBuilder returns a function that is applied to this LazyListScope.
            // Its items are therefore added to the same list, after the optional form card.
            InternLogbookListBuilder(filteredList, isMentor, onApproveLogbook, context)(this)
        }
    }

    // The dialog sits outside the Scaffold, so it covers the whole screen. Dismissing it from
    // outside and pressing "Batal" use the same InternLogbookDialogDismiss handler built from the
    // visibility state.
    if (showAddDialogState.value) {
        AlertDialog(
            onDismissRequest = InternLogbookDialogDismiss(showAddDialogState),
            title = { Text("Tambah Log") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The setters write into the same title and output states that the form card
                    // received, so both places edit one draft.
                    OutlinedTextField(value = activityTitleState.value, onValueChange = InternLogbookTitleSetter(activityTitleState), label = { Text("Judul aktivitas") })
                    OutlinedTextField(value = learningOutputState.value, onValueChange = InternLogbookOutputSetter(learningOutputState), label = { Text("Ringkasan pembelajaran / hasil kerja") })
                }
            },
            confirmButton = { TextButton(onClick = InternLogbookSaveAction(context, currentUser, onAddLogbook, activityTitleState, learningOutputState, showAddDialogState)) { Text("Simpan") } },
            dismissButton = { TextButton(onClick = InternLogbookDialogDismiss(showAddDialogState)) { Text("Batal") } }
        )
    }
}

/**
 * Decides how one entry ends, checking in order: an approved entry shows the approved label to
 * everyone, an unapproved one shows the approve button to mentors, and interns see the waiting
 * text.
 */
@Composable
internal fun InternLogCard(log: InternLogbook, isMentor: Boolean, onApprove: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${log.internName} • ${log.date}", fontSize = 11.sp, color = textMuted)
            Text(log.activityTitle, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = textDark)
            Text(log.learningOutput, fontSize = 13.sp, color = textDark)
            // A null mentorFeedback adds no line, so the card has no empty feedback row.
            log.mentorFeedback?.let { Text("Catatan mentor: $it", fontSize = 12.sp, color = textMuted) }
            if (log.isApprovedByMentor) {
                Text("Disetujui mentor", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = successGreen)
            } else if (isMentor) {
                // onApprove takes no arguments. The caller closes over the log and any feedback it
                // passes on to onApproveLogbook.
                Button(onClick = onApprove) { Text("Setujui") }
            } else {
                Text("Menunggu persetujuan mentor", fontSize = 12.sp, color = textMuted)
            }
        }
    }
}
