package com.lannotro.staffcontrol.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Shared do-nothing callback for places that need a () -> Unit.
 */
internal object NoOpAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
