/*
 * Click handler with no arguments that does nothing when invoked.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageListScreenClick1 : () -> Unit {
    override fun invoke() { }
}
