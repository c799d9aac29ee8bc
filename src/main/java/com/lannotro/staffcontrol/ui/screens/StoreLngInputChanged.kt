/*
 * Stores each received string unchanged in the wrapped Compose state; nothing parses it as a
 * number.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class StoreLngInputChanged(
  private val storeLngInput: MutableState<String>
) : (String) -> Unit {
  override fun invoke(value: String) {
    storeLngInput.value = value
  }
}
