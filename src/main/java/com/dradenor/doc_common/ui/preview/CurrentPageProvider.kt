/*
 * Supplies the pager's current page through a function, read on each call.
 */
package com.dradenor.doc_common.ui.preview

import com.google.accompanist.pager.PagerState

internal class CurrentPageProvider(private val pagerState: PagerState) : () -> Int {
    override fun invoke(): Int = pagerState.currentPage
}
