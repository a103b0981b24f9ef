/*
 * Provides a shared no-op () -> Unit singleton for use as a default click.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageButtonsCardEmptyClick: () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
