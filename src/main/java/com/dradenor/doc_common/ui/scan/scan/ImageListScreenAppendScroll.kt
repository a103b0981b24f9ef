/*
 * Animates the pager to the UI state's appendIndex and does nothing when that index is not an
 * existing page.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State
import com.google.accompanist.pager.PagerState

internal suspend fun imageListScreenAppendScroll(pagerState: PagerState, uiState: State<ImageViewModel.ImageUiState>) {
    val appendIndex = readViewModelState(uiState).appendIndex
    logger.debug("appendIndex: $appendIndex pageCount: ${pagerState.pageCount}")
    // 平滑动画滚动到目标页
    if (appendIndex in 0 until pagerState.pageCount) {
        // An index of -1, or one equal to or above pageCount, is skipped because no such page
        // exists.
        pagerState.animateScrollToPage(appendIndex)
    }
}
