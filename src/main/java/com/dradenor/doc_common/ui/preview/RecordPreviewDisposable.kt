/*
 * Disposable-effect result whose dispose step does nothing when the effect leaves composition.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.runtime.DisposableEffectResult

class RecordPreviewDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
