/*
 * Wraps an export callback as a function object that forwards each call.
 */
package com.dradenor.doc_common.ui.preview

internal class PreviewBottomExportAction(private val export: () -> Unit) : () -> Unit {
    override fun invoke() {
        export()
    }
}
