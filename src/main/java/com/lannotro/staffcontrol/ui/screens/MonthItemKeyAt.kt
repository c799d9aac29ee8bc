/*
 * Maps a list index to the key that the given function computes for that item.
 */
package com.lannotro.staffcontrol.ui.screens

internal class MonthItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
