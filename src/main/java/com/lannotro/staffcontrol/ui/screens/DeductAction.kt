/*
 * Deducts the typed quantity from one stock item, records the current user and time, hands the
 * rebuilt list and a log message to onSaveStocks, then closes the dialog.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.User

private class DeductAction(
    private val target: StoreStockItem,
    private val storeStocks: List<StoreStockItem>,
    private val onSaveStocks: (List<StoreStockItem>, String) -> Unit,
    private val deductQtyInput: MutableState<String>,
    private val currentUser: User,
    private val deductingItem: MutableState<StoreStockItem?>
) : () -> Unit {
    override fun invoke() {
        // Non-numeric input becomes 1 and values below 1 are raised to 1.
        val deduct = deductQtyInput.value.toIntOrNull()?.coerceAtLeast(1) ?: 1
        // Floors at zero: qty 3 minus 5 gives 0.
        val newQty = (target.qty - deduct).coerceAtLeast(0)
        // One timestamp is used so updatedAt and lastCheckedAt match.
        val now = nowLabel()
        // Only the item with target's id changes.
        val updated = storeStocks.map {
            if (it.id == target.id) it.copy(
                qty = newQty,
                lastCheckedBy = currentUser.name,
                updatedAt = now,
                lastCheckedAt = now
            ) else it
        }
        onSaveStocks(updated, "Stok '${target.name}' berkurang $deduct (sisa: $newQty)")
        deductingItem.value = null
    }
}
