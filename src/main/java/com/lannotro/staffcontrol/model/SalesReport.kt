/*
 * Immutable record of one sales entry; verifiedByHeadStore defaults to false when omitted.
 */
package com.lannotro.staffcontrol.model

data class SalesReport(
    val id: String,
    val promotorName: String,
    val productName: String,
    val qtySold: Int,
    val totalAmountRp: Long,
    val timestamp: String,
    val verifiedByHeadStore: Boolean = false
)
