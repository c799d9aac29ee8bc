/*
 * Shared do-nothing callback that takes one string and ignores it.
 */
package com.lannotro.staffcontrol.ui.screens

internal object NoOpStringCallback : (String) -> Unit {
    override fun invoke(p1: String) {}
}
