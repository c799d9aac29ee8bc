/*
 * Two kinds of customer entry, each with a human-readable display label.
 */
package com.lannotro.staffcontrol.model

enum class CustomerEntryType(val displayName: String) {
    TANYA_TANYA("Customer Tanya-Tanya"),
    BELI("Customer Beli")
}
