/*
 * Records a chosen store by copying its ID and name into the two shared selection states.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.runtime.MutableState
import com.lannotro.staffcontrol.model.Store

internal class SelectStoreAction(
    private val store: Store,
    private val selectedStoreId: MutableState<String>,
    private val selectedStoreName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both fields are written together, so the ID and name refer to the same store.
        selectedStoreId.value = store.id
        selectedStoreName.value = store.name
    }
}
