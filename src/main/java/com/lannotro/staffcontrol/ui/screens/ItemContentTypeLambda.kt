/*
 * Maps a list index to its item, then asks `contentType` for that item's content type.
 */
package com.lannotro.staffcontrol.ui.screens

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
