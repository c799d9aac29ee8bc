/*
 * Maps a list index to its item and returns the key that `key` computes for it.
 */
package com.lannotro.staffcontrol.ui.screens

internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
