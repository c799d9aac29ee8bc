/*
 * Maps a list index to its item's key via the given function, and out-of-range indexes throw.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.AppChangelogItem

class ItemKeyOf(
    private val key: (AppChangelogItem) -> Any,
    private val items: List<AppChangelogItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
