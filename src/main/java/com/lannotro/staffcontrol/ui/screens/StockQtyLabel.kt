/*
 * Composable that shows an item's quantity as a small bold label, in red when the caller flags the
 * item as low and in green otherwise.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen

/**
 * The colour depends only on isLow, because this function never compares qty with minStock itself.
 */
@Composable
private fun StockQtyLabel(item: StoreStockItem, isLow: Boolean) {
    Text(
        text = "Stok: ${item.qty}",
        color = if (isLow) dangerRed else successGreen,
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
