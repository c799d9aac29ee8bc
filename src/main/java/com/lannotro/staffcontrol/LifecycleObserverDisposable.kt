/*
 * Wraps a lifecycle observer as a Compose effect result, so disposing the effect detaches the
 * observer.
 */
package com.lannotro.staffcontrol

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        // With a null lifecycle there is nothing to detach, and this does nothing.
        lifecycle?.removeObserver(observer)
    }
}
