/*
 * Stores the switch value in the shared state first, then passes the same value on to the supplied
 * callback.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal class BiometricToggle(
    private val onToggleBiometric: (Boolean) -> Unit,
    private val biometricLockEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        this.biometricLockEnabled.value = value
        this.onToggleBiometric(value)
    }
}
