package com.dradenor.doc_common.ui.preview

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffectResult that does nothing on dispose. */
class SelectImageScreenDisposable : DisposableEffectResult {
    /**
     * There is nothing to release, so dispose does nothing.
     */
    override fun dispose() {}
}
