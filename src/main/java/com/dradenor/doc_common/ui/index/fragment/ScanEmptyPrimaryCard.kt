/*
 * Lazy list item that draws a fixed 246dp box around an animated document-scanning card with the
 * provider's scan icon. A click on the card runs ScanEmptyPrimaryClick.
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
 * 无扫描记录时的空状态卡片
 */
class ScanEmptyPrimaryCard(
  private val context: Context
) : ComposableFunction3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    Box(
      modifier = Modifier.height(246.dp)
    ) {
      // This card uses the same scan icon and scan example file as HomeScanEmptyFirstCard, but its
      // click handler logs event MDD_073 instead of MDH_013.
      ScanEmptyAnimItem(
        iconId = ZybDocCommon.getProvider().scanIcon(),
        title = "扫描文档",
        content = "扫描文档，自动识别文字",
        onClick = ScanEmptyPrimaryClick(context)
      )
    }
  }
}
