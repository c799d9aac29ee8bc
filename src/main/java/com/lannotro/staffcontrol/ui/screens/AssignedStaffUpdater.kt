/*
 * A (String) -> Unit callback that overwrites assignedStaff's state value with each string
 * received.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class AssignedStaffUpdater(private val assignedStaff: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { assignedStaff.value = value }
}
