package com.dradenor.base.ui.mvi

/** The state of a screen, held by its [BaseViewModel]. */
interface IUiState
