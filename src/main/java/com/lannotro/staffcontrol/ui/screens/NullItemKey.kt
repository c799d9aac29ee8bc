/*
 * Supplies a single shared function object that returns null for any argument.
 */
package com.lannotro.staffcontrol.ui.screens

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
