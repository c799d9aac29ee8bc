/*
 * A no-argument callback that switches the form's entry type to BELI by writing into the shared
 * entry-type state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.CustomerEntryType

internal class SetBeliType(
    private val formEntryTypeState: MutableState<CustomerEntryType>
) : () -> Unit {
    override fun invoke() {
                                    formEntryTypeState.value = CustomerEntryType.BELI
    }
}
