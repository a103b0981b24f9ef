/*
 * Disposal result whose dispose does nothing when the effect leaves composition.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.runtime.DisposableEffectResult

internal class FileExportDisposable : DisposableEffectResult {
    override fun dispose() = Unit

}
