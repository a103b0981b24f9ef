/*
 * Click action for ScanEmptyPrimaryCard: it logs event MDD_073 with value "1", then opens the scan
 * example file, but only when the context is an Activity.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.app.Activity
import android.content.Context
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import functions.ClickAction
import tracking.EventTracker

class ScanEmptyPrimaryClick(
  private val context: Context
) : ClickAction {
  override fun invoke() {
    EventTracker.track("MDD_073","docIndex","1")
    if (context is Activity) {
      //打开文档示例
      val pdf = ZybDocCommon.provider.getScanExampleFile()
      // This uses the same mode 2 as HomeScanEmptyExampleClick, so only the tracked event differs.
      DocExporter.prepare(
        pdf.path,
        2
      )
      DocExporter.open(context, 2)
    }

  }
}
