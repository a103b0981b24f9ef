/*
 * Click callback that logs a tracking event and, only for an Activity context, prepares the
 * provider's screen example file with DocExporter and then opens it.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.app.Activity
import android.content.Context
import tracking.EventTracker
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon

class ScreenRecordClick(private val context: Context) : () -> Unit  {
    override fun invoke() {
        EventTracker.track("MDD_073", "docIndex", "4")
        // With a non-Activity context nothing is exported, but the event is still tracked.
        if (context is Activity) {
            val docPath = ZybDocCommon.provider.getScreenExampleFile().path
            // prepare runs before open, and both get the same 3.
            DocExporter.prepare(docPath, 3)
            DocExporter.open(context, 3)
        }
    }
}
