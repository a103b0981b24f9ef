/*
 * Wraps editImage as a no-argument function object that simply forwards each call.
 */
package com.dradenor.doc_common.ui.preview

class EditImageClick(
    private val editImage: () -> Unit
) : () -> Unit {

    override fun invoke() {
        editImage.invoke()
    }
}
