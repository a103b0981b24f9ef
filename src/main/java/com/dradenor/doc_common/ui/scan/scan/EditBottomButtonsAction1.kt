/*
 * Zero-argument callback object whose invoke returns immediately without any effect.
 */
package com.dradenor.doc_common.ui.scan.scan

internal object EditBottomButtonsAction1 : () -> Unit {
    override fun invoke() {
    }
}
