/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package com.lannotro.staffcontrol.ui.screens

object NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
