/*
 * Returns a callback that writes every received string into custPhone.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setCustPhoneAction(
    custPhone: MutableState<String>
): (String) -> Unit = { value ->
    custPhone.value = value
}
