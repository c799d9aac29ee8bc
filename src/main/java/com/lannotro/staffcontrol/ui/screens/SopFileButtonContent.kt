/*
 * Row content for the SOP upload button: an attach-file icon, a small gap and a bold label.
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
internal fun RowScope.SopFileButtonContent(
    attachedSopFileState: MutableState<String?>,
) {
    // contentDescription is null, so the label text alone carries the button's meaning for
    // accessibility.
    Icon(Icons.Default.AttachFile, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    // Shows the attached file name once the state holds one. While the state is null, a fixed
    // upload prompt appears instead, and recomposition swaps them when the state changes.
    Text(
        attachedSopFileState.value ?: "Upload File Panduan / SOP Penunjang",
        fontSize = 11.sp, fontWeight = FontWeight.Bold
    )
}
