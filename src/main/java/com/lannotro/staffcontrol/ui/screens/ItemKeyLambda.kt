package com.lannotro.staffcontrol.ui.screens

/** 取代 `key = { key(items[it]) }` 的具名類別。 */
internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
