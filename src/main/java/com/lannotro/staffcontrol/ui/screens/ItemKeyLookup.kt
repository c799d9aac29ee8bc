package com.lannotro.staffcontrol.ui.screens

/**
 * Returns the key of the item at a lazy-list index. index must lie in 0 until items.size, or
 * items[index] throws.
 */
internal class ItemKeyLookup<T>(
    private val key: (T) -> Any, private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
