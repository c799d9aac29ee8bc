/*
 * Shared do-nothing callback that takes two strings and a string list.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NoOpStringListCallback : (String, String, List<String>) -> Unit {
    override fun invoke(p1: String, p2: String, p3: List<String>) {}
}
