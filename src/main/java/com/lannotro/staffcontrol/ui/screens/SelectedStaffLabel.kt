/*
 * Renders the chosen staff member as small row text, with the name followed by the role in
 * brackets.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User

private class SelectedStaffLabel(
    private val selectedUserForAssign: MutableState<User?>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = selectedUserForAssign.value?.let {
                "${it.name} (${it.role})"
            } ?: "Pilih Staf...",
            fontSize = 12.sp
        )
    }
}
