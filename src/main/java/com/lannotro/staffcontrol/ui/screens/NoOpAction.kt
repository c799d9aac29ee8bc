/*
 * A private singleton no-argument function that does nothing when invoked; it can be referenced
 * only within this file.
 */
package com.lannotro.staffcontrol.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() {
        // Does nothing.
    }
}
