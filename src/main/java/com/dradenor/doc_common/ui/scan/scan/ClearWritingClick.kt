package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State

/**
 * Click handler for the writing toggle; it carries no checked flag, so the same callback serves
 * both clearing and recovering.
 */
internal class ClearWritingClick(
    private val state: State<Int>?,
    private val clearWriting: () -> Unit
):() -> Unit {

    // Clicks are ignored while the state is missing or 1.
    override fun invoke() {
        // A null state falls back to 1, keeping the action disabled.
        when (state?.value ?: 1) {
            1 -> {}
            else ->  clearWriting.invoke()
        }
    }
}
