/*
 * Lazy list item that draws a fixed 246dp box around an animated card for document scanning, using
 * the provider's scan icon. A click on the card runs HomeScanEmptyExampleClick with the same
 * Context. invoke ignores its scope, composer and changed arguments.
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
class HomeScanEmptyFirstCard(
  private val context: Context
) : ComposableFunction3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    Box(
      modifier = Modifier.height(246.dp)
    ) {
      // A new click handler object is built each time invoke runs.
      ScanEmptyAnimItem(
        iconId = ZybDocCommon.getProvider().scanIcon(),
        title = "文件扫描",
        content = "超清扫描，智能裁剪校正无水印",
        onClick = HomeScanEmptyExampleClick(context)
      )
    }
  }
}
