/*
 * Turns a per-user key function into an index-based lookup by reading the user at that index.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.User

internal class ContactKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<User>
) :
    (Int) -> Any? {

    override fun invoke(originalIndex: Int): Any? {
        return key(items[originalIndex])
    }
}
