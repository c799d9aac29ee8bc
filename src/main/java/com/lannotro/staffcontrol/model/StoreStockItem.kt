/*
 * Holds one product's stock record at a store; unset fields default to zero quantity, minimum
 * three, empty stamps.
 */
package com.lannotro.staffcontrol.model

data class StoreStockItem(
    val id: String,
    val storeName: String,
    val sku: String = "",
    val name: String,
    val category: String = "Umum",
    val qty: Int = 0,
    val minStock: Int = 3,
    val price: Long = 0L,
    val lastCheckedBy: String = "",
    val lastCheckedAt: String = "",
    val updatedAt: String = ""
)
