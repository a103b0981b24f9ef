/*
 * Animates the pager one page forward and reports an event, unless it already shows the last
 * image.
 */
package com.dradenor.doc_common.ui.preview

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.dradenor.doc_common.data.ImageBean
import tracking.EventTracker
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPagerApi::class)
internal class ScrollToNextPage(private val pagerState: PagerState, private val imageBeans: List<ImageBean>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(lScope: CoroutineScope) {
        // With 5 images, page 3 advances to 4 but page 4 does nothing; an empty list never
        // scrolls, since 0 < -1 fails.
        if (pagerState.currentPage < imageBeans.size - 1) {
            EventTracker.onEventReport("MDD_116")
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }
}
