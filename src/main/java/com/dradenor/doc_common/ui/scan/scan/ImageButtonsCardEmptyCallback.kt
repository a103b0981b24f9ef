/*
 * Provides a shared no-op (Int) -> Unit singleton that ignores the mode.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageButtonsCardEmptyCallback: (Int) -> Unit {
    override fun invoke(mode: Int) {
        // 空实现
    }
}
