/*
 * A callback object whose invoke does nothing when called.
 */
package com.dradenor.doc_common.ui.scan.scan

private object OpItemClick2 : () -> Unit {
    override fun invoke() {

    }

}
