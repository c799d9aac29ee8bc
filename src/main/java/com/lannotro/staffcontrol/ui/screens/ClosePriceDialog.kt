/*
 * Closes the price dialog by resetting the shared editing-price item state to null when invoked.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StoreStockItem

private class ClosePriceDialog(
    private val editingPriceItem: MutableState<StoreStockItem?>
) : () -> Unit {
    override fun invoke() {
        editingPriceItem.value = null
    }
}
