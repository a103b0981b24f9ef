/*
 * Wraps a toWord lambda as a () -> Unit object whose invoke just forwards the call.
 */
package com.dradenor.doc_common.ui.scan.scan

internal class ToWordClickAction(
    private val toWord: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        toWord()
    }
}
