/*
 * Renders the label for the "all sections" chip, showing the size of the whole user list, whatever
 * role filter is active.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User

@Composable
fun AllSectionsChipLabel(
    usersList: List<User>
) {
    Text(
      text = "Semua Bagian (${usersList.size})",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
    )
}
