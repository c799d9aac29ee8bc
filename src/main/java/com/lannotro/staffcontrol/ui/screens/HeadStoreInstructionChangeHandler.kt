/*
 * Copies each edited head-store instruction text, untrimmed, into its state; AddNewLeadAction
 * trims it when building the lead.
 */
package com.lannotro.staffcontrol.ui.screens

internal class HeadStoreInstructionChangeHandler(
    private val headStoreInstruction: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        headStoreInstruction.value = it
    }
}
