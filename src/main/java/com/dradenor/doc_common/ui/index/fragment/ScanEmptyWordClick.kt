/*
 * Click action that logs event MDD_073 with value "2", then sends the provider's Word example file
 * to DocumentConverter as a WORD conversion.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.DocumentConverter
import com.dradenor.doc_common.export.ZybDocCommon
import functions.ClickAction
import tracking.EventTracker

class ScanEmptyWordClick(
  private val context: Context
) : ClickAction {
  override fun invoke() {
    EventTracker.track("MDD_073","docIndex","2")
    //打开示例文件
    DocumentConverter.convert(
      context,
      ZybDocCommon.provider.getWordExampleFile().path,
      type = ConvertType.WORD,
      shouldDelete = true
    )
  }
}
