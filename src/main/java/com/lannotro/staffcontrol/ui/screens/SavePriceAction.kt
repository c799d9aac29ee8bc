/*
 * Sets one stock item's price from the edit-price input, stamps its update time, passes the
 * rebuilt list and a log message with the idrFormat-formatted price to onSaveStocks, then closes
 * the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StoreStockItem
import java.text.NumberFormat

private class SavePriceAction(
    private val target: StoreStockItem,
    private val storeStocks: List<StoreStockItem>,
    private val onSaveStocks: (List<StoreStockItem>, String) -> Unit,
    private val idrFormat: NumberFormat,
    private val editPriceInput: MutableState<String>,
    private val editingPriceItem: MutableState<StoreStockItem?>
) : () -> Unit {
    override fun invoke() {
        // Blank or non-numeric input keeps the old price; negatives become 0, so -500 saves 0.
        val newPrice = editPriceInput.value.toLongOrNull()?.coerceAtLeast(0)
            ?: target.price
        val updated = storeStocks.map {
            if (it.id == target.id) it.copy(
                price = newPrice,
                updatedAt = nowLabel()
            ) else it
        }
        onSaveStocks(updated, "Harga '${target.name}' diubah ke Rp ${idrFormat.format(newPrice)}")
        editingPriceItem.value = null
    }
}
