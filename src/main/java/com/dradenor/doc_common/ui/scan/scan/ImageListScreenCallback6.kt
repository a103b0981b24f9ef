/*
 * Callback taking a Boolean that does nothing when invoked.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object ImageListScreenCallback6 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
