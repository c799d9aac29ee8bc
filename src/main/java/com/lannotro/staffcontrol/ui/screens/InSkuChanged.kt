/*
 * Replaces the inSku state's value with every string it is invoked with.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class InSkuChanged(
    private val inSku: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inSku.value = it
    }
}
