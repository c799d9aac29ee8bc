/*
 * Supplies the RowScope content for the save-password button. It reads isPasswordChanging, so
 * Compose redraws it when ChangePasswordClick sets the flag and when PasswordChangeResultHandler
 * clears it.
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

// Button content: a spinner while the password is being saved, otherwise the label.
internal fun SettingsSaveButtonContent(
    isPasswordChanging: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (isPasswordChanging.value) {
        // The spinner is kept at 16dp with a thin 2dp stroke so it stays about as small as the
        // 12sp label it replaces.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text("Simpan Sandi", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
