/*
 * Click action for the screen-recording example card: it logs a tracking event with value "2",
 * then opens the provider's screen example file.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.app.Activity
import android.content.Context
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import functions.ClickAction
import tracking.EventTracker

class HomeScanEmptyScreenClick(
  private val context: Context
) : ClickAction {
  override fun invoke() {
    EventTracker.track("MDH_013","docIndex","2")
    if (context is Activity) {
      //打开文档示例
      val pdf = ZybDocCommon.provider.getScreenExampleFile()
      // Mode 3 goes to both prepare and open, where the scan example handlers use 2.
      DocExporter.prepare(
        pdf.path,
        3
      )
      DocExporter.open(context, 3)
    }

  }
}
