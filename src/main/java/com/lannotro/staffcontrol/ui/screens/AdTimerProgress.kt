/*
 * Turns the seconds left on a 15-second timer into elapsed progress, read at each call: 5 left
 * gives 10/15, about 0.67.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableIntState

internal class AdTimerProgress(private val adTimer: MutableIntState) : () -> Float {
    override fun invoke(): Float {
        return ((15 - adTimer.intValue) / 15f).coerceIn(0f, 1f)
    }
}
