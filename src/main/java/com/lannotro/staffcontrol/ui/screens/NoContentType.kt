/*
 * Returns null for every item, so all lazy list rows share one content type.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NoContentType : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
