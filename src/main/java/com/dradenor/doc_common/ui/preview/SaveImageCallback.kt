/*
 * Saves the full image list given at construction to the album only when invoked with true; false
 * does nothing.
 */
package com.dradenor.doc_common.ui.preview

import com.dradenor.doc_common.data.ImageBean

internal class SaveImageCallback(
    private val model: RecordPreviewModel,
    private val images: List<ImageBean>,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1) {
            model.saveToAlbum(images)
        }
    }
}
