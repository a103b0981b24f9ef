/*
 * Tab title click handler that logs the tab name, then animates the pager to this tab's index in a
 * coroutine on the given scope.
 */
package com.dradenor.doc_common.ui.index.fragment

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tracking.EventTracker

internal class ScanTabTitleClick(private val title: String,
                                 private val scope: CoroutineScope,
                                 private val pagerState: PagerState,
                                 private val index: Int) : () -> Unit {

    override fun invoke() {
        EventTracker.logEvent("MDD_058", "tabName", title)
        // animateScrollToPage suspends, so it must run inside a coroutine.
        scope.launch {
            pagerState.animateScrollToPage(index)
        }
    }
}
