/*
 * Click action for the scan example card: it logs a tracking event, then opens the provider's scan
 * example file.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.app.Activity
import android.content.Context
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import functions.ClickAction
import tracking.EventTracker

/**
 * 首页扫描示例点击
 */
class HomeScanEmptyExampleClick(
  private val context: Context,
) : ClickAction {
  override fun invoke() {
    EventTracker.track("MDH_013","docIndex","1")
    // A context that is not an Activity skips the open, but the event above has already been
    // tracked.
    if (context is Activity) {
      //打开文档示例
      val pdf = ZybDocCommon.provider.getScanExampleFile()
      // The same mode value, 2, goes to prepare and then to open.
      DocExporter.prepare(
        pdf.path,
        2
      )
      DocExporter.open(context, 2)
    }

  }
}
