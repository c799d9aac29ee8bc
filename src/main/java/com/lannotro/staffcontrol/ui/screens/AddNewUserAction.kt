/*
 * Builds a User from the add-employee dialog's shared MutableState fields when invoked as a click
 * handler, passes it to onAddNewUser, then clears some inputs and hides the dialog. If any of the
 * required fields is blank, invoking it does nothing at all.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

internal class AddNewUserAction(
    private val onAddNewUser: (User) -> Unit,
    private val newEmpName: MutableState<String>,
    private val newEmpEmail: MutableState<String>,
    private val newEmpId: MutableState<String>,
    private val newEmpPassword: MutableState<String>,
    private val newEmpRole: MutableState<UserRole>,
    private val newEmpDept: MutableState<String>,
    private val showAddUserDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only name, email and password must be non-blank; ID and department may be empty and
        // still produce a User.
        if (newEmpName.value.isNotBlank() && newEmpEmail.value.isNotBlank() && newEmpPassword.value.isNotBlank()) {
            onAddNewUser(
                User(
                    id = newEmpId.value.trim().uppercase(),
                    name = newEmpName.value.trim(),
                    email = newEmpEmail.value.trim(),
                    password = newEmpPassword.value,
                    role = newEmpRole.value,
                    department = newEmpDept.value.trim()
                )
            )
            
            // Reset name and email, then close the dialog
            newEmpName.value = ""
            newEmpEmail.value = ""
            showAddUserDialog.value = false
        }
    }
}
