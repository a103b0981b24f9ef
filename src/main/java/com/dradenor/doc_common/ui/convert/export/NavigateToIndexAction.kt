/*
 * Click handler that logs a tracking event with the source and the current data type, then runs
 * the navigation callback.
 */
package com.dradenor.doc_common.ui.convert.export

import kotlin.jvm.internal.Ref
import tracking.EventTracker

class NavigateToIndexAction(
    private val from: String,
    private val datatype: Ref.ObjectRef<String>,
    private val navigateToIndex: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // datatype.element is read at click time, so it reflects the holder's latest value.
        EventTracker.track("HTT_060", "from", from, "datatype", datatype.element)
        navigateToIndex.invoke()
    }
}
