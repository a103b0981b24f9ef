/*
 * Callback taking two Strings that does nothing when invoked.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageListScreenCallback5 : (String, String) -> Unit {
    override fun invoke(first: String, second: String) { }
}
