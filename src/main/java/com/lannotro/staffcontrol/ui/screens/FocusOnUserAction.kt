/*
 * Wraps one user and the shared selection and map-view states into a no-argument callback that
 * passes all three to focusOnUser each time it is invoked.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.User
import org.osmdroid.views.MapView

// Helper to focus camera on user in maps
internal class FocusOnUserAction(
    private val u: User,
    private val selectedUser: MutableState<User?>,
    private val mapViewInstance: MutableState<MapView?>
) : () -> Unit {
    override fun invoke() {
        focusOnUser(selectedUser, mapViewInstance, u)
    }
}
