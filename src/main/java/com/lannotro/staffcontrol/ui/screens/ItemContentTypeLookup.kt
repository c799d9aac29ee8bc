/*
 * Adapts a per-task content-type function to the index-based form that LazyListScope.items takes.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.StaffTask

internal class ItemContentTypeLookup(
    private val contentType: (StaffTask) -> Any?, private val items: List<StaffTask>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
