/*
 * Callback that logs an AI-crop update and sends a camera-sourced tracking event.
 */
package com.dradenor.doc_common.ui.convert.crop

import tracking.EventTracker

private object PagerImageItemUpdateAiCrop : Function0<Unit> {
    override fun invoke() {
        LOGGER.log("UPDATE_AI_CROP")
        EventTracker.send("HTT_018", "from", "camera")
    }
}
