/*
 * Builds a horizontally scrollable row of filter chips: one "all" chip, then one chip for each
 * UserRole constant. Every chip reads and writes the same MutableState<UserRole?> that the caller
 * passes in. Null in that state means no filter, so only the "all" chip is marked selected.
 * Clicking that chip sets null through ClearRoleFilterAction, while each role chip stores its own
 * role through RoleFilterSelectAction. Every chip label counts users from usersList, so the caller
 * owns both the selection and the data.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.TextMuted

@Composable
fun LazyItemScope.RoleFilterSection(
    selectedRoleFilterDelegate: MutableState<UserRole?>,
    usersList: List<User>
) {
    // Delegating to the caller's state means reads here track it, so a chip click recomposes the
    // selected marks.
    var selectedRoleFilter by selectedRoleFilterDelegate
    Column(
      modifier = Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = "FILTER BAGIAN / JABATAN ANGGOTA:",
        color = TextMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.8.sp,
      )
      Spacer(
        modifier = Modifier.height(6.dp),
      )
      // Horizontal scrolling keeps every chip reachable when the row is wider than the screen.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        // Click handlers are remembered so they stay the same across recompositions
        FilterChip(
          selected = selectedRoleFilter === null,
          onClick = remember {
            ClearRoleFilterAction(
              selectedRoleFilterDelegate = selectedRoleFilterDelegate,
            )
          },
          label = {
            AllSectionsChipLabel(
              usersList,
            )
          },
        )
        // Chips follow UserRole declaration order, and keying remember by role ties each cached
        // handler to its own constant.
        UserRole.values().forEach { role ->
          FilterChip(
            selected = selectedRoleFilter === role,
            onClick = remember(role) {
              RoleFilterSelectAction(
                role,
                selectedRoleFilterDelegate,
              )
            },
            label = {
              RoleFilterChipLabel(
                role,
                usersList,
              )
            },
          )
        }
      }
    }
}
