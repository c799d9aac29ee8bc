/*
 * Shared do-nothing callback that takes two strings and ignores every call.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NoOpStringPairCallback : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {}
}
