/*
 * Returns a click handler that stores the summary's user in shared state as the deletion target;
 * it deletes nothing itself.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.util.MonthlyUserSummary

internal fun DeleteUserAction(summary: MonthlyUserSummary, userToDeleteTarget: MutableState<User?>): () -> Unit = {
            userToDeleteTarget.value = summary.user
        }
