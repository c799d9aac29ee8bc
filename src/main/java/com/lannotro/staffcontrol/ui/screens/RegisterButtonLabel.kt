/*
 * Draws a row's content as a small check icon, a 6dp gap, then bold text whose wording follows the
 * editing state. The label reads the state only while it composes, so a change to the state
 * updates the text.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class RegisterButtonLabel(
    private val editingOriginalId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // With no content description the icon is left out of accessibility announcements, so the
        // text carries the meaning.
        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // A null original ID means a new promotor is being added, so the label reads "Daftarkan
        // Promotor". Any non-null ID shows "Simpan Perubahan".
        Text(if (editingOriginalId.value == null) "Daftarkan Promotor" else "Simpan Perubahan", fontWeight = FontWeight.Bold)
    }
}
