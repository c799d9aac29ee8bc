package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Writes each switch value unchanged to the state.
 */
internal class PushNotificationToggle(
    private val pushNotificationEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        this.pushNotificationEnabled.value = value
    }
}
