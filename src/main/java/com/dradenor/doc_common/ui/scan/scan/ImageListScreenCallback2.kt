/*
 * Callback taking an Int that does nothing when invoked.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageListScreenCallback2 : (Int) -> Unit {
    override fun invoke(value: Int) { }
}
