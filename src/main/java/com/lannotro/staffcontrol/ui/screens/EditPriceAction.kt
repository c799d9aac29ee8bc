/*
 * Click handler that selects one stock item for price editing and seeds the input with its current
 * price as plain digits, so 15000 becomes "15000".
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.StoreStockItem

private class EditPriceAction(
    val item: StoreStockItem,
    val editingPriceItem: MutableState<StoreStockItem?>,
    val editPriceInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editingPriceItem.value = item
        editPriceInput.value = item.price.toString()
    }
}
