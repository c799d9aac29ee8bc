package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed

import java.text.NumberFormat

/**
 * Emits one card per visible item; the shared dialog states are passed down so each card's buttons
 * can open the deduct, add or price dialogs.
 */
private class StockListContent(
    val visibleStocks: List<StoreStockItem>,
    val idrFormat: NumberFormat,
    val themeColor: Color,
    val isKasirOrAdmin: Boolean,
    val deductingItem: MutableState<StoreStockItem?>,
    val deductQtyInput: MutableState<String>,
    val addingQtyItem: MutableState<StoreStockItem?>,
    val addQtyInput: MutableState<String>,
    val editingPriceItem: MutableState<StoreStockItem?>,
    val editPriceInput: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keyed by id so rows keep their state when the list changes; ids must be unique, as
        // duplicate keys make the lazy list throw.
        scope.items(visibleStocks, key = { it.id }) { item ->
            // An item is low when its quantity has reached the minimum stock level
            val isLow = item.qty <= item.minStock
            // Low items get a half-transparent red border instead of the light default.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, if (isLow) dangerRed.copy(alpha = 0.5f) else cardBorderLight)
            ) {
                StockItemCardContent(
                    item, isLow, idrFormat, themeColor, isKasirOrAdmin,
                    deductingItem, deductQtyInput, addingQtyItem, addQtyInput,
                    editingPriceItem, editPriceInput
                )
            }
        }
    }
}
