/*
 * Adapts CropCallback to two lambdas, forwarding non-null rect strings and crop-finished events.
 */
package com.dradenor.doc_common.ui.crop

class CropChangeListener(
    private val onCropChange: (String) -> Unit,
    private val onCropEnd: () -> Unit
) : CropCallback {
    override fun onChanged(rect: String?) {
        rect?.run { onCropChange.invoke(this) }
    }

    override fun onCropFinished() {
        onCropEnd.invoke()
    }
}
