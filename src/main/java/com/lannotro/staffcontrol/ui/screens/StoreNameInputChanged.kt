/*
 * Stores each received string unchanged in the wrapped Compose state, without trimming or checks.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class StoreNameInputChanged(
  private val storeNameInput: MutableState<String>
) : (String) -> Unit {
  override fun invoke(value: String) {
    storeNameInput.value = value
  }
}
