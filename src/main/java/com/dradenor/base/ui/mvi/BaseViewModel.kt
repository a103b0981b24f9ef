package com.dradenor.base.ui.mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * A screen's view model in one-way form: the screen sends events of type [E], the model handles
 * them and publishes a new state [S] through [setState]. [X] is the model's side-effect type.
 */
abstract class BaseViewModel<S : IUiState, E, X> : ViewModel() {

    /**
     * Lazy, so createInitialState isn't called from this base constructor before the subclass has
     * set its fields.
     */
    private val state: MutableStateFlow<S> by lazy { MutableStateFlow(createInitialState()) }

    val uiState: StateFlow<S> get() = state.asStateFlow()

    val currentState: S get() = state.value

    abstract fun createInitialState(): S

    /** Takes an event from the screen. */
    open fun dispatchEvent(event: E) {
        handleEvent(event)
    }

    open fun handleEvent(event: E) {}

    /** Replaces the state with the one [reduce] makes from it. */
    protected fun setState(reduce: S.() -> S) {
        // update can run reduce again when the state changed meanwhile, so reduce must have no
        // side effects.
        state.update { it.reduce() }
    }
}
