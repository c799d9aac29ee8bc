/*
 * Writes each edited WhatsApp template text, untrimmed, into its state; trimming happens when the
 * lead is built.
 */
package com.lannotro.staffcontrol.ui.screens

internal class WaTemplateChangeHandler(
    private val waTemplate: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        waTemplate.value = it
    }
}
