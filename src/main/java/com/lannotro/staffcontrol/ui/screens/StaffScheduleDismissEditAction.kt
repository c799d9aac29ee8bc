/*
 * Function object that ends shift editing by setting the shared editing-target state back to null.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User

internal class StaffScheduleDismissEditAction(
    private val editingStaffForShift: MutableState<User?>,
) : () -> Unit {
    override fun invoke() {
        editingStaffForShift.value = null
    }
}
