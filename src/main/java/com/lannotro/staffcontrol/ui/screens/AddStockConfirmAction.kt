/*
 * Validates and saves a new stock item built from the add dialog's text fields. A blank name shows
 * a toast and stops, leaving the dialog open. Otherwise, blank store, SKU and category fields fall
 * back to defaults, and numeric fields are parsed and clamped. The new item is placed ahead of the
 * current list and passed to onSaveStocks with a success message, and then the dialog closes.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.StoreStockItem

private class AddStockConfirmAction(
    val context: Context,
    val inName: MutableState<String>,
    val showAddDialog: MutableState<Boolean>,
    val storeStocks: List<StoreStockItem>,
    val onSaveStocks: (List<StoreStockItem>, String) -> Unit,
    val userStoreName: String,
    val inStore: MutableState<String>,
    val inSku: MutableState<String>,
    val inCat: MutableState<String>,
    val inQty: MutableState<String>,
    val inMin: MutableState<String>,
    val inPrice: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val nameVal = inName.value.trim()
        if (nameVal.isBlank()) {
            Toast.makeText(context, "Nama barang wajib diisi!", Toast.LENGTH_SHORT).show()
            return
        } else {
            val id = "STK-${System.currentTimeMillis()}"
            
            val storeVal = inStore.value.trim()
            // An empty store field assigns the item to the signed-in user's store.
            val assignedStore = if (storeVal.isBlank()) userStoreName else storeVal
            
            val skuVal = inSku.value.trim()
            // The fallback SKU takes the last four digits of the clock milliseconds, for example a
            // reading ending in 9876 gives "SKU-9876".
            val assignedSku = if (skuVal.isBlank()) "SKU-${System.currentTimeMillis().toString().takeLast(4)}" else skuVal
            
            val catVal = inCat.value.trim()
            val assignedCat = if (catVal.isBlank()) "Umum" else catVal
            
            // Unparseable input falls back to a default (quantity 0, minimum 3, price 0), and
            // negatives are raised to zero, so "-5" becomes 0 and "abc" for the minimum becomes 3.
            val qtyVal = inQty.value.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val minVal = inMin.value.toIntOrNull()?.coerceAtLeast(0) ?: 3
            val priceVal = inPrice.value.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
            
            val newItem = StoreStockItem(
                id = id,
                storeName = assignedStore,
                sku = assignedSku,
                name = nameVal,
                category = assignedCat,
                qty = qtyVal,
                minStock = minVal,
                price = priceVal,
                updatedAt = nowLabel()
            )
            
            // A new list is built with the item first, and storeStocks itself is left as it was.
            val updated = listOf(newItem) + storeStocks
            onSaveStocks(updated, "Barang '$nameVal' berhasil ditambahkan!")
            // The dialog closes only after the save callback has returned.
            showAddDialog.value = false
        }
    }
}
