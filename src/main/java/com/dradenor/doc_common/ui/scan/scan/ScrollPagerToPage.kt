/*
 * Animates the given PagerState to the page; it must be called from a coroutine.
 */
package com.dradenor.doc_common.ui.scan.scan

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
internal suspend fun scrollPagerToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}
