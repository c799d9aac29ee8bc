/*
 * Click handler that marks one stock item as the target of the add-quantity prompt and prefills
 * that prompt's input with 1.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.StoreStockItem

private class AddStockAction(
    val item: StoreStockItem,
    val addingQtyItem: MutableState<StoreStockItem?>,
    val addQtyInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        addingQtyItem.value = item
        addQtyInput.value = "1"
    }
}
