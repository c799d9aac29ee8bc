package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.StaffTask

internal class ItemKeyLookup(
    private val key: (StaffTask) -> Any, private val items: List<StaffTask>
) : (Int) -> Any {
    /**
     * index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
