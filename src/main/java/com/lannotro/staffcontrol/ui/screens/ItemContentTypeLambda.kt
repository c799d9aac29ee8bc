package com.lannotro.staffcontrol.ui.screens

/** 取代 `contentType = { contentType(items[it]) }` 的具名類別。 */
internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index and passes it to contentType; index must be in range.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
