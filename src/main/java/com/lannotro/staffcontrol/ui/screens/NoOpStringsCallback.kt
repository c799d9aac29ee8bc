/*
 * Shared do-nothing callback that takes four strings and a Boolean and ignores them.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NoOpStringsCallback : (String, String, String, String, Boolean) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String, p4: String, p5: Boolean) {}
}
