/*
 * Returns the share of required ads already watched as a 0..1 progress value.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AdPunishment

internal class AdProgressFraction(private val item: AdPunishment) : () -> Float {
    override fun invoke(): Float {
        // A required count of 0 divides by 1, so 3 done clamps to 1.
        return (item.completedAdCount.toFloat() / item.requiredAdCount.coerceAtLeast(1)).coerceIn(0f, 1f)
    }
}
