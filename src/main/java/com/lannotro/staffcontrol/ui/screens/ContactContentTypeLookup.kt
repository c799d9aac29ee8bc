/*
 * Turns a per-user content-type function into an index-based lookup for lazy list rows by reading
 * the user at that index.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.User

internal class ContactContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<User>
) :
    (Int) -> Any? {

    override fun invoke(originalIndex: Int): Any? {
        return contentType(items[originalIndex])
    }
}
