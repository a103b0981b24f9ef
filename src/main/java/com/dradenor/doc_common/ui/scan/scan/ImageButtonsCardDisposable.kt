/*
 * Result of a disposable effect whose dispose step does nothing.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.DisposableEffectResult

class ImageButtonsCardDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
