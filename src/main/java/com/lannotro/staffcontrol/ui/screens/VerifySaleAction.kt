/*
 * Wraps a sale as a no-argument click callback that passes only the sale's id to
 * onVerifySalesReport.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.SalesReport

internal class VerifySaleAction(
    private val onVerifySalesReport: (String) -> Unit,
    private val sale: SalesReport
): () -> Unit {
    override fun invoke() {
        onVerifySalesReport(sale.id)
    }
}
