/*
 * Returns a callback that stores each received string in targetPromotorName, replacing its value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setTargetPromotorNameAction(
    targetPromotorName: MutableState<String>
): (String) -> Unit = { value ->
    targetPromotorName.value = value
}
