/*
 * Stores each received string unchanged in the wrapped Compose state; nothing parses it as a
 * number.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class StoreRadiusInputChanged(
  private val storeRadiusInput: MutableState<String>
) : (String) -> Unit {
  override fun invoke(value: String) {
    storeRadiusInput.value = value
  }
}
