/*
 * Disposal result for a lifecycle-observing effect: on dispose it sends ON_DESTROY to the
 * observer, unregisters the observer from the owner's lifecycle and logs the key.
 */
package com.dradenor.doc_common.util

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleDisposable(
    private val observer: LifecycleEventObserver,
    private val owner: LifecycleOwner,
    private val key: Any?,
) : DisposableEffectResult {
    override fun dispose() {
        // Deliver ON_DESTROY to the observer before detaching it
        observer.onStateChanged(owner, Lifecycle.Event.ON_DESTROY)
        owner.lifecycle.removeObserver(observer)
        // A null key is printed as "null" by the string template.
        getLifecycleLogger().log("---$key onDispose removeObserver ---")
    }
}
