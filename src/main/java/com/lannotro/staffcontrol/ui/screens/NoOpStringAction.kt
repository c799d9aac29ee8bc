/*
 * String callback that accepts a value and does nothing with it.
 */
package com.lannotro.staffcontrol.ui.screens

private class NoOpStringAction : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
