/*
 * Binds a page index to the preview callback as a no-argument action.
 */
package com.dradenor.doc_common.ui.preview

internal class PreviewImageAction(
    private val previewImage: (Int) -> Unit,
    private val page: Int
) : () -> Unit {
    override fun invoke() = previewImage(page)
}
