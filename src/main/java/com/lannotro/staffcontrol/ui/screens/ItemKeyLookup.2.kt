package com.lannotro.staffcontrol.ui.screens

import kotlin.jvm.internal.Lambda

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
