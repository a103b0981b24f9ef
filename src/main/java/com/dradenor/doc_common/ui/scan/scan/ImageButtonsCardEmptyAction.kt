/*
 * Provides a shared no-op () -> Unit singleton for use as a default action.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageButtonsCardEmptyAction: () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
