/*
 * Lists payment types, each with a fixed displayName string.
 */
package com.lannotro.staffcontrol.model

enum class PaymentType(val displayName: String) {
    CASH("Cash / Tunai"),
    KREDIT("Kredit / Leasing")
}
