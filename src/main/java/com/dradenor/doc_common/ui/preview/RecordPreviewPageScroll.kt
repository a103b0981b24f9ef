/*
 * Suspends until the pager jumps, without animation, to the given page index.
 */
package com.dradenor.doc_common.ui.preview

import com.google.accompanist.pager.PagerState

suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
