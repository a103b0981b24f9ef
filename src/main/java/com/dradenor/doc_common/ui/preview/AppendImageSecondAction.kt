/*
 * Same wrapper shape: invoking this object just runs the supplied callback, nothing more.
 */
package com.dradenor.doc_common.ui.preview

internal class AppendImageSecondAction(private val appendImage: () -> Unit) : () -> Unit {
    override fun invoke() {
        appendImage.invoke()
    }
}
