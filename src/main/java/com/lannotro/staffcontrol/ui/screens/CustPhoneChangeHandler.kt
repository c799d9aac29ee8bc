/*
 * Writes each new phone text, untrimmed, into the state that AddNewLeadAction later reads and
 * resets to "0812".
 */
package com.lannotro.staffcontrol.ui.screens

internal class CustPhoneChangeHandler(
    private val custPhone: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        custPhone.value = it
    }
}
