/*
 * Draws a row's attach-file content: an icon, a 6 dp gap, then the picked jobdesk file name, or a
 * prompt text while none is picked. The label reads the shared state, so it recomposes when a file
 * is picked or cleared.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
public fun RowScope.TaskListScreenAttachFileContent(attachedJobdeskFileState: MutableState<String?>) {
    // A null content description marks the icon as decorative for accessibility services.
    Icon(
        Icons.Default.AttachFile,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = attachedJobdeskFileState.value ?: "Pilih File Jobdesk (PDF/Foto/Excel)",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
