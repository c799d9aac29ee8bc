/*
 * Click handler that marks one stock item as the target of the deduct-quantity prompt and prefills
 * the quantity input with 1.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.StoreStockItem

private class DeductStockAction(
    val item: StoreStockItem,
    val deductingItem: MutableState<StoreStockItem?>,
    val deductQtyInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deductingItem.value = item
        deductQtyInput.value = "1"
    }
}
