/*
 * Handles a tap by passing the mode of fetchModeList[index] to modeSelect, unless state is null or
 * holds 1.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State

import com.dradenor.doc_common.common.FilterModeItem

internal class ImageButtonsCardModeClick(
    private val state: State<Int>?,
    private val modeSelect: (Int) -> Unit,
    private val fetchModeList: List<FilterModeItem>,
    private val index: Int
): () -> Unit {
    override fun invoke() {
        // a missing state counts as 1, which disables the selection
        if ((state?.value ?: 1) == 1) return

        // The lookup happens at tap time, so an index outside the list throws here.
        modeSelect(fetchModeList[index].mode)
    }
}
