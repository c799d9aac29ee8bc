/*
 * Supplies the save button's row content, which shows either a small white spinner or the label
 * depending on isProfileUpdating.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun SaveButtonContent(isProfileUpdating: MutableState<Boolean>): @Composable RowScope.() -> Unit {
    return {
        // The state is read inside the lambda, so Compose redraws the button both when the save
        // starts and when the result callback clears the flag.
        if (isProfileUpdating.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text("Simpan Perubahan", fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
