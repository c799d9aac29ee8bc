/*
 * Maps a list index to its item's content type, and an out-of-range index throws.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AppChangelogItem

class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<AppChangelogItem>
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
