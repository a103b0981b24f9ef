/*
 * Lazy list item that draws a fixed 246dp box around an animated card for screen recording, using
 * the provider's screen icon. A click runs HomeScanEmptyScreenClick, which logs event value "2"
 * and opens the screen example file for an Activity context.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.export.ZybDocCommon
import functions.ComposableFunction3

/**
 * 首页无扫描记录时的空状态卡片
 */
class HomeScanEmptySecondCard(
  private val context: Context
) : ComposableFunction3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    Box(
      modifier = Modifier.height(246.dp)
    ) {
      // This call differs from the one in HomeScanEmptyFirstCard only in its icon, texts and click
      // handler.
      ScanEmptyAnimItem(
        iconId = ZybDocCommon.getProvider().screenIcon(),
        title = "记录屏幕",
        content = "多种屏幕随拍，智能提取排版",
        onClick = HomeScanEmptyScreenClick(context)
      )
    }
  }
}
