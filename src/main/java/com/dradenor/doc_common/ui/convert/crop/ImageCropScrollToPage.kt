/*
 * Suspending helper that forwards the target page number to the pager state.
 */
package com.dradenor.doc_common.ui.convert.crop

import com.google.accompanist.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.OooO0o0(page)
}
