/*
 * Gives every item a null content type, so all items count as one type.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
