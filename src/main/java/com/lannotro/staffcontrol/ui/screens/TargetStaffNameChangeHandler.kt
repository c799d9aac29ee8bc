/*
 * Copies each edited staff-name text into its state; the name is trimmed only when
 * AddNewLeadAction builds the lead.
 */
package com.lannotro.staffcontrol.ui.screens

internal class TargetStaffNameChangeHandler(
    private val targetStaffName: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        targetStaffName.value = it
    }
}
