/*
 * Stores each received string unchanged in the wrapped Compose state, replacing the previous
 * value.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class StoreAddressInputChanged(
  private val storeAddressInput: MutableState<String>
) : (String) -> Unit {
  override fun invoke(value: String) {
    storeAddressInput.value = value
  }
}
