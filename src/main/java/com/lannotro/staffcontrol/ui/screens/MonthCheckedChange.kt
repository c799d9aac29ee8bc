/*
 * Checkbox callback that adds its month to the shared checked set when ticked and removes it when
 * cleared.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.util.YearMonthKey

internal class MonthCheckedChange(
    private val ym: YearMonthKey,
    private val checkedMonths: MutableState<Set<YearMonthKey>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) checkedMonths.value += ym  else checkedMonths.value -= ym
    }
}
