/*
 * Draws the header row of the promoter sales section: a muted title on the left and, only for
 * users whose role is PROMOTOR, a button on the right that opens the sales entry dialog. The class
 * holds the current user, a shared MutableState flag and an accent color. Its invoke extension on
 * LazyItemScope lets it be called as an item body inside a lazy list. This code only ever sets the
 * dialog flag to true; closing the dialog is left to whatever else reads the same state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import com.lannotro.staffcontrol.ui.theme.textMuted

internal class RoleManagementRowContent(
    private val currentUser: User,
    private val showSalesDialog: MutableState<Boolean>,
    private val roleColor: Color
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Full width with SpaceBetween pushes the title to the start and the button to the end;
        // when the button is absent, the title stays at the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "LAPORAN PENJUALAN & OMZET PROMOTOR",
                color = textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.8.sp
            )
            // Only promoters can enter new sales
            if (currentUser.role == UserRole.PROMOTOR) {
                // Writing true to the shared state recomposes whatever observes it, which shows
                // the dialog; a click while the flag is already true changes nothing.
                TextButton(onClick = { showSalesDialog.value = true }) {
                    // A null contentDescription makes the icon decorative for accessibility, and
                    // the button's text carries the label.
                    Icon(Icons.Default.AddShoppingCart, contentDescription = null, modifier = Modifier.size(16.dp), tint = roleColor)
                    Spacer(Modifier.width(4.dp))
                    Text("+ INPUT PENJUALAN", color = roleColor, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
