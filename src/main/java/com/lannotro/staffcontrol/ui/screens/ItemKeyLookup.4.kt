package com.lannotro.staffcontrol.ui.screens

private class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Returns the key of the item at a lazy-list index; the index must be in range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
