/*
 * Renders an add-circle icon in the caller's theme color, with a screen-reader label for adding a
 * master shift.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AddMasterShiftIcon(themeColor: Color) {
    // The icon has no click handling of its own, so a surrounding button must supply the tap.
    Icon(
        Icons.Default.AddCircle,
        contentDescription = "Tambah Master Shift",
        tint = themeColor
    )
}
