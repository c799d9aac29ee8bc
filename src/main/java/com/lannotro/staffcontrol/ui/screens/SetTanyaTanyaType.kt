/*
 * A no-argument callback that sets the form's entry type to TANYA_TANYA; composables reading this
 * state, such as the label, recompose when it changes.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.CustomerEntryType

internal class SetTanyaTanyaType(
    private val formEntryTypeState: MutableState<CustomerEntryType>
) : () -> Unit {
    override fun invoke() {
                                    formEntryTypeState.value = CustomerEntryType.TANYA_TANYA
    }
}
