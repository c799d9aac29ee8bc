package com.lannotro.staffcontrol.ui.screens

/**
 * Callback that does nothing, for slots that need a () -> Unit but have no action.
 */
internal data object NoOpAction : () -> Unit {
    override fun invoke() {
        return
    }
}
