/*
 * Stores each edited customer-name text as typed; trimming happens only when the lead is built.
 */
package com.lannotro.staffcontrol.ui.screens

internal class CustNameChangeHandler(
    private val custName: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        custName.value = it
    }
}
