package com.dradenor.base.ui.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty1

/**
 * Runs [block] each time [lifecycle] is at least STARTED, with a scope that ends when it stops.
 * [block] starts collections with [collectOn]; the last values they delivered are kept across
 * stops, so a value that didn't change while the screen was stopped isn't delivered again.
 */
fun <S> Flow<S>.flowOnLifecycle(
    scope: CoroutineScope,
    lifecycle: Lifecycle,
    block: Flow<S>.(CoroutineScope, MutableMap<Any, Any?>) -> Unit
): Job {
    // Made once per call, outside repeatOnLifecycle, so it survives every stop and restart.
    val lastValues = HashMap<Any, Any?>()
    return scope.launch {
        // The scope block gets is cancelled at each stop, and a new one is made at the next start.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            block(this, lastValues)
        }
    }
}

/** Collects [property] of the state in [scope] and calls [action] with each changed value. */
fun <S, T> Flow<S>.collectOn(
    scope: CoroutineScope,
    lastValues: MutableMap<Any, Any?>,
    property: KProperty1<S, T>,
    action: suspend (T) -> Unit
): Job = scope.launch {
    // distinctUntilChanged dedups only within one collection. Each restart collects anew, so
    // lastValues does the dedup across restarts.
    map { property.get(it) }.distinctUntilChanged().collect { value ->
        if (!lastValues.containsKey(property) || lastValues[property] != value) {
            lastValues[property] = value
            action(value)
        }
    }
}
