package com.lannotro.staffcontrol

/**
 * Stateless, so this one shared instance can fill any () -> Unit slot.
 */
object NoOpAction : (() -> Unit) {
    override operator fun invoke() {}
}
