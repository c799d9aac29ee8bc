/*
 * Shows a store as one small line of text: its name, then its address in parentheses.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.Store

internal class StoreNameLabel(
    private val store: Store
) {
    @Composable
    operator fun invoke() {
        // For the name "Alpha" and the address "North", the text reads "Alpha (North)".
        Text(store.name + " (" + store.address + ")", fontSize = 11.sp)
    }
}
