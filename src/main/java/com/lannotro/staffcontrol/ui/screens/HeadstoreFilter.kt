/*
 * Click handler object that sets the shared role filter to HEADSTORE, replacing any earlier
 * choice.
 */
package com.lannotro.staffcontrol.ui.screens

internal class HeadstoreFilter(
    private val selectedRoleFilter: androidx.compose.runtime.MutableState<com.lannotro.staffcontrol.model.UserRole?>
) : () -> Unit {
    override fun invoke() {
        selectedRoleFilter.value = com.lannotro.staffcontrol.model.UserRole.HEADSTORE
    }
}
