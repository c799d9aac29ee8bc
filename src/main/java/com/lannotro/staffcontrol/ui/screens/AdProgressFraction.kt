package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AdPunishment
import kotlin.jvm.internal.Lambda
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class AdProgressFraction(private val item: AdPunishment) : Lambda<Float>(0), Function0<Float> {
    override fun invoke(): Float {
        // The divisor is floored at 1 so a zero requirement never divides by zero. For example, 3
        // of 5 gives 0.6, and extra views cap at 1.
        return (item.completedAdCount.toFloat() / item.requiredAdCount.coerceAtLeast(1)).coerceIn(0f, 1f)
    }
}
