/*
 * Builds slot content for a small delete icon in the theme's danger red, tied to one monthly
 * summary's user.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.util.MonthlyUserSummary

/**
 * The content description includes the user's name, so accessibility services can tell apart the
 * delete icons of different rows.
 */
@Composable
internal fun DeleteUserIcon(summary: MonthlyUserSummary): @Composable () -> Unit = {
            Icon(
                Icons.Default.DeleteOutline,
                contentDescription = "Hapus data absen ${summary.user.name}",
                modifier = Modifier.size(18.dp),
                tint = dangerRed
            )
        }
