/*
 * Stores typed text into the department edit field's Compose state.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun SetEditDeptInput(editDeptInput: MutableState<String>, value: String) {
    editDeptInput.value = value
}
