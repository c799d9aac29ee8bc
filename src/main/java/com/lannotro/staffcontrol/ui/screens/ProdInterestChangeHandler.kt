/*
 * Writes each edited product-interest text, untrimmed, into its state; trimming happens when the
 * lead is built.
 */
package com.lannotro.staffcontrol.ui.screens

internal class ProdInterestChangeHandler(
    private val prodInterest: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        prodInterest.value = it
    }
}
