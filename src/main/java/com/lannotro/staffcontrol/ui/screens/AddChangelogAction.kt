/*
 * Turns the add-changelog dialog's input states into one AppChangelogItem when invoked, passes it
 * to the callback and then hides the dialog. The field states are shared with the per-field change
 * actions, which write them, while this action only reads them, apart from closing the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class AddChangelogAction(
    private val currentUser: User,
    private val onAddNewChangelog: (AppChangelogItem) -> Unit,
    private val inputTitle: MutableState<String>,
    private val inputChangesText: MutableState<String>,
    private val inputVersionCode: MutableState<String>,
    private val inputVersionName: MutableState<String>,
    private val inputDownloadUrl: MutableState<String>,
    private val inputIsMandatory: MutableState<Boolean>,
    private val showAddDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val title   = inputTitle.value
        val content = inputChangesText.value
        // A blank title or blank changes text makes the call do nothing, so the dialog stays open
        // with its input kept.
        if (title.isNotBlank() && content.isNotBlank()) {
            // Month names follow the Indonesian locale; the time is in WIB (Asia/Jakarta), as
            // labelled below.
            val now = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID")).apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") }.format(Date())
            // One change per line, with any leading "-" bullet removed
            val changesList = content
                .lines()
                .map { it.trim().removePrefix("-").trim() }
                .filter { it.isNotBlank() }
            // Version code text that does not parse falls back to 148; for example "v2" or " 150"
            // (toIntOrNull does not trim) both give 148. isCurrentVersion is true only when the
            // raw text parses to exactly 147, and a blank version name becomes "1.0".
            val logItem = AppChangelogItem(
                id          = "CHG-${System.currentTimeMillis()}",
                versionCode = inputVersionCode.value.toIntOrNull() ?: 148,
                versionName = inputVersionName.value.trim().ifBlank { "1.0" },
                releaseDate = "$now WIB",
                title       = title.trim(),
                changes     = changesList,
                author      = "${currentUser.name} (${currentUser.role.name})",
                isCurrentVersion = inputVersionCode.value.toIntOrNull() == 147,
                downloadUrl = inputDownloadUrl.value.trim(),
                isMandatory = inputIsMandatory.value,
            )
            onAddNewChangelog(logItem)
            // The dialog is hidden only after the callback returns, once the item has been handed
            // over.
            showAddDialog.value = false
        }
    }
}
