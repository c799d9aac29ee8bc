/*
 * Renders a back-arrow icon button. Calling the instance from composition draws it, and each click
 * runs the onBack callback given at construction.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class BackIconButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // The AutoMirrored arrow flips in right-to-left layouts, so it always points toward
            // "back".
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Kembali",
                tint = Color(0xFF0F172A)
            )
        }
    }
}
