package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State

/**
 * Click handler for the watermark action, sharing the same state gate as the other toolbar clicks.
 */
internal class WatermarkClick(
    private val state: State<Int>?,
    private val watermark: () -> Unit
):() -> Unit {

    // Clicks are ignored while the state is missing or 1.
    override fun invoke() {
        // A null state falls back to 1, so the action stays disabled.
        when (state?.value ?: 1) {
            1 -> {}
            else -> watermark.invoke()
        }
    }
}
