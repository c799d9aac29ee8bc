/*
 * Draws a button's content as a 16 dp check icon, a 6 dp gap and a bold label. The label's wording
 * follows the shared editingOriginalId state, so it changes when that state changes.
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

internal class RegistrationButtonContent(
    private val editingOriginalId: MutableState<String?>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
                // The icon has a null content description, so only the text label describes the
                // button.
                Icon(
            imageVector = Icons.Default.CheckCircle, 
            contentDescription = null, 
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        // A null editingOriginalId gives the register-member wording; any non-null ID, even an
        // empty string, gives the save-changes wording.
        Text(
            if (editingOriginalId.value == null) "Daftarkan Anggota" else "Simpan Perubahan", 
            fontWeight = FontWeight.Bold
        )

    }
}
