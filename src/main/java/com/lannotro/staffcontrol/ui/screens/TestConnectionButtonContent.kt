/*
 * Draws the inner content of the connection test button: a small network icon, a gap and a bold
 * label. Callers share the isTesting flag with the check logic, so the label follows that flag.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps the state holder rather than its value, so the label reads the current flag on each
 * recomposition.
 */
internal class TestConnectionButtonContent(
    private val isTesting: MutableState<Boolean>
) {
    /**
     * Renders the button content, invoked with the button's RowScope. Reading isTesting.value during
     * composition makes the label switch between the two texts whenever the flag changes.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The description is null because the text next to it already labels the button for
        // accessibility.
        Icon(
            imageVector = Icons.Default.NetworkCheck,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // A 6dp gap between the 16dp icon and the label.
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = if (isTesting.value) "Mengecek..." else "Tes Koneksi",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
