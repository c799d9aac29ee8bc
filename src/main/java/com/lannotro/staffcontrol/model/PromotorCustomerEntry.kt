package com.lannotro.staffcontrol.model

/**
 * PromotorCustomerEntry
 * A customer entry recorded by a promotor.
 */
data class PromotorCustomerEntry(
    val id: String,
    val promotorId: String,
    val promotorName: String,
    val storeId: String? = null,
    val storeName: String? = null,

    val entryType: CustomerEntryType,
    
    val customerName: String,
    val customerPhone: String,

    val reason: String? = null,
    
    // Purchase details
    val paymentType: PaymentType? = null, // Cash or Credit
    val leasingName: String? = null,
    val purchasePrice: Long? = null,
    
    val timestamp: String = ""
)
