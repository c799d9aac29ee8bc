/*
 * Sets the wrapped Compose boolean state to false on every call, so readers see false.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState

private class HideAddStoreDialog(
  private val showAddStoreDialog: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    showAddStoreDialog.value = false
  }
}
