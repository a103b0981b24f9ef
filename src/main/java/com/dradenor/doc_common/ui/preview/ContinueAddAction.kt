/*
 * Reports an analytics event, then runs the wrapped continue-add callback.
 */
package com.dradenor.doc_common.ui.preview

import tracking.EventTracker

internal class ContinueAddAction(private val continueAdd: () -> Unit) : () -> Unit {
    override fun invoke() {
        EventTracker.onEventReport("MDD_112")
        continueAdd()
    }
}
