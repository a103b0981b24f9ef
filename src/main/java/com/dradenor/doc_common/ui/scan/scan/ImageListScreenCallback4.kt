/*
 * Callback taking a String that does nothing when invoked.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageListScreenCallback4 : (String) -> Unit {
    override fun invoke(it: String) { }
}
