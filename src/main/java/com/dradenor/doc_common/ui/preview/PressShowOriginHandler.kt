/*
 * Shows the origin only while a press lasts, reporting an event when the press starts.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import tracking.EventTracker

internal class PressShowOriginHandler(private val showOriginChange: (Boolean) -> Unit) :
    suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        EventTracker.onEventReport("MDD_118")
        showOriginChange(true)
        // The return value is ignored, so false follows release and cancellation alike.
        scope.tryAwaitRelease()
        showOriginChange(false)
    }
}
