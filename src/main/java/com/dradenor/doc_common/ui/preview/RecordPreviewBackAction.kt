/*
 * Back handler that resets the shared preview state, then navigates away.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.runtime.MutableState

internal class RecordPreviewBackAction(private val navigateToBack: () -> Unit, private val stateHolder: MutableState<RecordPreviewState>) : () -> Unit {
    override fun invoke() {
        // Clear the pages before leaving the screen
        setPreviewState(stateHolder, getPreviewState(stateHolder).copy(pages = emptyList()))
        // Runs only after the emptied page list is written into the state holder.
        navigateToBack.invoke()
    }
}
