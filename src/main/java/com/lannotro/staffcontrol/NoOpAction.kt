/*
 * Singleton do-nothing callback, usable wherever a () -> Unit is expected.
 */
package com.lannotro.staffcontrol

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
