/*
 * Disposable-effect result whose dispose does nothing, so leaving composition runs no cleanup.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.compose.runtime.DisposableEffectResult

class ImageCropScreenDisposable() : DisposableEffectResult {
    override fun dispose() {}
}
