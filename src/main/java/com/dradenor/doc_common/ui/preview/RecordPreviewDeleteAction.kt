package com.dradenor.doc_common.ui.preview

import androidx.compose.runtime.MutableState
import com.dradenor.doc_common.data.ImageBean

internal class RecordPreviewDeleteAction(private val imageBean: ImageBean, private val stateHolder: MutableState<RecordPreviewState>) : () -> Unit {
    override fun invoke() {
        // Drop the image from a copy of the page list and publish the new state
        val pages = getPreviewState(stateHolder).pages.toMutableList()
        // remove() drops only the first equal page; an absent page leaves the list unchanged, yet
        // state is still republished.
        pages.remove(imageBean)
        // Reads the state again so any other fields keep their current values.
        setPreviewState(stateHolder, getPreviewState(stateHolder).copy(pages = pages))
    }
}
