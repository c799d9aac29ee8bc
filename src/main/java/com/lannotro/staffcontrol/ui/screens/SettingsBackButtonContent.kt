/*
 * Returns composable content for an icon button that shows a back arrow and calls onBack when
 * tapped. The icon has no accessibility label.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal fun SettingsBackButtonContent(
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
}
