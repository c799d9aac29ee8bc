/*
 * Saves one user's schedule for the selected day from the edit state, reports it through both
 * callbacks, then clears the editing target.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

import com.lannotro.staffcontrol.model.User

internal class StaffScheduleSaveAction(
    private val targetStaff: User,
    private val onSaveDaySchedule: (String, String, String, String, Boolean) -> Unit,
    private val onUpdateUserShift: (String, String, List<String>) -> Unit,
    private val staffIsOffOnSelectedDay: MutableState<Boolean>,
    private val staffNewShiftInput: MutableState<String>,
    private val selectedDay: MutableState<String>,
    private val editingStaffForShift: MutableState<User?>,
) : () -> Unit {
    override fun invoke() {
        val newShiftToSave = if (!staffIsOffOnSelectedDay.value) {
            // Blank input falls back to the fixed default shift text, while an off day keeps the
            // user's current shift.
            staffNewShiftInput.value.trim().takeIf(String::isNotBlank) ?: "Shift Pagi (08:00 - 17:00)"
        } else {
            targetStaff.shift
        }

        // When off, the day is added, and distinct stops an already-off day from appearing twice.
        val updatedOffDays = if (staffIsOffOnSelectedDay.value) {
            (targetStaff.offDays + selectedDay.value).distinct()
        } else {
            // Removal ignores case, so every casing of the day is dropped.
            targetStaff.offDays.filterNot { it.equals(selectedDay.value, ignoreCase = true) }
        }

        onSaveDaySchedule(
            targetStaff.id,
            targetStaff.name,
            selectedDay.value,
            newShiftToSave,
            staffIsOffOnSelectedDay.value,
        )
        // Sends the user's existing shift, not newShiftToSave, so only the off-day list changes
        // here.
        onUpdateUserShift(targetStaff.id, targetStaff.shift, updatedOffDays)
        editingStaffForShift.value = null
    }
}
