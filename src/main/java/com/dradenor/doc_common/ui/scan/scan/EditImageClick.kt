package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State

/**
 * Click handler for the edit action; the cell index is captured so the callback knows which page
 * to crop or rotate.
 */
internal class EditImageClick(
    private val state: State<Int>?,
    private val cropRotate: (Int) -> Unit,
    private val index: Int
):() -> Unit {

    // Clicks are ignored while the state is missing or 1.
    override fun invoke() {
        // A null state falls back to 1, so the action stays disabled until a state is supplied.
        when (state?.value ?: 1) {
            1 -> {}
            else -> cropRotate.invoke(index)
        }
    }
}
