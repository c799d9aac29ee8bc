/*
 * Returns a callback that writes every received string into waTemplate.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

internal fun setWaTemplateAction(
    waTemplate: MutableState<String>
): (String) -> Unit = { value ->
    waTemplate.value = value
}
