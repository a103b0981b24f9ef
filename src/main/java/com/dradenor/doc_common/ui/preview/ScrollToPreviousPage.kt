/*
 * Animates the pager one page back and reports an event, unless it is on the first page.
 */
package com.dradenor.doc_common.ui.preview

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import tracking.EventTracker
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPagerApi::class)
internal class ScrollToPreviousPage(private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(lScope: CoroutineScope) {
        // On page 0 nothing happens, so no event is reported either.
        if (pagerState.currentPage > 0) {
            EventTracker.onEventReport("MDD_114")
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }
}
