package com.lannotro.staffcontrol.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality compares onClick by reference, so new lambdas make items unequal.
 */
data class OperationalGridItem(
    val title: String,
    val icon: ImageVector,
    val tintColor: Color,
    val onClick: () -> Unit,
)
