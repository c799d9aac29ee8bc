package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Passes each switch value unchanged to the shared setter.
 */
internal class PushNotificationToggle(
    private val pushNotificationEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        setPushNotificationEnabled(this.pushNotificationEnabled, value)
    }
}
