package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.runtime.MutableState

private val logger = Logger.getLogger("ImageListScreen")

/**
 * Assigning value notifies Compose readers, triggering recomposition where it changed.
 */
private fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
