/*
 * Wraps onDeleteTask as a no-argument callback that deletes one captured task by its id.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.StaffTask

internal class DeleteTaskAction(
    private val onDeleteTask: (String) -> Unit, private val task: StaffTask
) : () -> Unit {
    override fun invoke() {
        onDeleteTask(task.id)
    }
}
