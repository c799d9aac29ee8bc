/*
 * Click handler object that sets the shared role filter to HRD, replacing any earlier choice.
 */
package com.lannotro.staffcontrol.ui.screens

internal class HrdFilter(
    private val selectedRoleFilter: androidx.compose.runtime.MutableState<com.lannotro.staffcontrol.model.UserRole?>
) : () -> Unit {
    override fun invoke() {
        selectedRoleFilter.value = com.lannotro.staffcontrol.model.UserRole.HRD
    }
}
