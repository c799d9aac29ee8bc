/*
 * Store callback that ignores its argument, for when no handling is needed.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.Store

private class NoOpStoreAction : (Store) -> Unit {
    override fun invoke(store: Store) = Unit
}
