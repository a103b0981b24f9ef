/*
 * Callback object taking an Int index; invoke ignores it and does nothing.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object EditBottomButtonsCallback2 : (Int) -> Unit {
    override fun invoke(index: Int) {
    }
}
