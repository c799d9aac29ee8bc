/*
 * Closes the deduct dialog by resetting the shared deducting-item state to null on each
 * invocation.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.StoreStockItem

private class CloseDeductDialog(
    private val deductingItem: MutableState<StoreStockItem?>
) : () -> Unit {
    override fun invoke() {
        deductingItem.value = null
    }
}
