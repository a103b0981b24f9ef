/*
 * Lazy list item that renders HomeScanListTitle. It passes the two injected click actions through
 * unchanged as the select-PDF and select-album callbacks, and it does not use the item scope,
 * composer or changed arguments.
 */
package com.dradenor.doc_common.ui.index.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.dradenor.doc_common.ui.index.fragment.home.HomeScanListTitle
import functions.ClickAction
import functions.ComposableFunction3

/**
 * 首页无扫描记录时的标题
 */
class HomeScanEmptyItemTitle(
  private val selectPdf: ClickAction,
  private val selectAlbum: ClickAction,
) : ComposableFunction3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    HomeScanListTitle(
      onSelectPdf = selectPdf,
      onSelectAlbum = selectAlbum,
    )
  }
}
