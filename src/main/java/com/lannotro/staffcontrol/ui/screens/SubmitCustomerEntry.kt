/*
 * Validates the add-customer form held in shared Compose states and, when it passes, builds a
 * PromotorCustomerEntry, hands it to the supplied callback and closes the dialog. Checks run in a
 * fixed order and stop at the first failure. That failure's message goes into the error-message
 * state and the dialog stays open. Fields that do not apply to the chosen entry type are stored as
 * null instead of taking whatever the unused inputs still hold.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.CustomerEntryType
import com.lannotro.staffcontrol.model.PaymentType
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.User
import java.text.SimpleDateFormat
import java.util.Date

internal class SubmitCustomerEntry(
    private val timeFormat: SimpleDateFormat,
    private val currentUser: User,
    private val onAddCustomerEntry: (PromotorCustomerEntry) -> Unit,
    private val custNameInputState: MutableState<String>,
    private val formErrorMessageState: MutableState<String>,
    private val custPhoneInputState: MutableState<String>,
    private val formEntryTypeState: MutableState<CustomerEntryType>,
    private val reasonInputState: MutableState<String>,
    private val purchasePriceInputState: MutableState<String>,
    private val paymentTypeInputState: MutableState<PaymentType>,
    private val selectedLeasingInputState: MutableState<String>,
    private val showAddDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                            // Blank means empty or whitespace only, so a name of just spaces is
                            // rejected here.
                            if (custNameInputState.value.isBlank()) { formErrorMessageState.value = "Nama customer wajib diisi"; return }
                            if (custPhoneInputState.value.isBlank()) { formErrorMessageState.value = "Nomor HP customer wajib diisi"; return }
                            if (formEntryTypeState.value == CustomerEntryType.TANYA_TANYA && reasonInputState.value.isBlank()) {
                                formErrorMessageState.value = "Reason/alasan customer wajib diisi"; return
                            }
                            // A non-numeric price becomes 0 and is rejected along with zero and
                            // negatives: "abc" gives null, then 0, then the error, while "150000"
                            // passes. A number beyond Long range also parses to null and fails.
                            if (formEntryTypeState.value == CustomerEntryType.BELI && (purchasePriceInputState.value.toLongOrNull() ?: 0L) <= 0L) {
                                formErrorMessageState.value = "Harga beli wajib diisi dengan benar"; return
                            }
                            val entry = PromotorCustomerEntry(
                                timestamp = timeFormat.format(Date()),
                                id = "CUST-${System.currentTimeMillis()}",
                                promotorId = currentUser.id,
                                promotorName = currentUser.name,
                                storeId = currentUser.storeId,
                                storeName = currentUser.storeName,
                                entryType = formEntryTypeState.value,
                                customerName = custNameInputState.value.trim(),
                                customerPhone = custPhoneInputState.value.trim(),
                                reason = if (formEntryTypeState.value == CustomerEntryType.TANYA_TANYA) reasonInputState.value.trim() else null,
                                paymentType = if (formEntryTypeState.value == CustomerEntryType.BELI) paymentTypeInputState.value else null,
                                leasingName = if (formEntryTypeState.value == CustomerEntryType.BELI && paymentTypeInputState.value == PaymentType.KREDIT) selectedLeasingInputState.value else null,
                                purchasePrice = if (formEntryTypeState.value == CustomerEntryType.BELI) purchasePriceInputState.value.toLongOrNull() else null
                            )
                            // The hand-off happens before closing, so if the callback throws, the
                            // dialog stays open.
                            onAddCustomerEntry(entry)
                            showAddDialogState.value = false
    }
}
