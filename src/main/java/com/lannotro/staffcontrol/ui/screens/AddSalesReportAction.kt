/*
 * Turns the sales-report dialog's MutableState inputs into a SalesReport credited to the current
 * user's name, passes it to onAddSalesReport and closes the dialog. The salesReports list is read
 * only for its size, to number the new report.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.User

internal class AddSalesReportAction(
    private val onAddSalesReport: (SalesReport) -> Unit,
    private val salesReports: List<SalesReport>,
    private val currentUser: User,
    private val productName: MutableState<String>,
    private val qtySoldText: MutableState<String>,
    private val totalAmountText: MutableState<String>,
    private val showSalesDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A total of "150000" passes this check, while "150.000" or an empty field fails it and
        // leaves everything unchanged.
        if (productName.value.isNotBlank() && totalAmountText.value.toLongOrNull() != null) {
                                    // Quantity falls back to 1 when its text doesn't parse as an
                                    // Int. The id is "SLS-0" plus the report count + 1, so 4
                                    // existing reports give "SLS-05". Each new report starts
                                    // unverified by the head store.
                                    onAddSalesReport(
                                        SalesReport(
                                            id = "SLS-0" + (salesReports.size + 1),
                                            promotorName = currentUser.name,
                                            productName = productName.value.trim(),
                                            qtySold = qtySoldText.value.toIntOrNull() ?: 1,
                                            totalAmountRp = totalAmountText.value.toLong(),
                                            timestamp = "Hari ini",
                                            verifiedByHeadStore = false
                                        )
                                    )
                                    // Only the product name is cleared; the quantity and amount
                                    // texts keep their values.
                                    productName.value = ""
                                    showSalesDialog.value = false
                                }
    }
}
