/*
 * A singleton with the same four-argument shape as the attendance delete callback. Invoking it has
 * no effect, whatever arguments it is given.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.util.YearMonthKey

internal object IgnoreDeleteCallback : (String, String, YearMonthKey?, Boolean) -> Unit {
    override fun invoke(
        userId: String,
        userName: String,
        month: YearMonthKey?,
        deleteAccount: Boolean
    ) {
        // Ignores the delete request.
    }
}
