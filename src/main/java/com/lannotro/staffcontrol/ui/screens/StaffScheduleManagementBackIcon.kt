/*
 * Draws a white back arrow inside an icon button that calls the caller's onBack when tapped.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun StaffScheduleManagementBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The AutoMirrored arrow flips in right-to-left layouts so it still points backward.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }
}
