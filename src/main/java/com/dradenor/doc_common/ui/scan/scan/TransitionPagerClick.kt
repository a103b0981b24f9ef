/*
 * A callback object whose invoke does nothing when called.
 */
package com.dradenor.doc_common.ui.scan.scan

private object TransitionPagerClick : () -> Unit {
    override fun invoke() {

    }

}
