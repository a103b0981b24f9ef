package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// 供pagerState.currentPage监听使用
internal class PageIndexCollector(
    private val pageState: MutableState<Int>,
    private val listState: LazyListState
) : FlowCollector<Int> {
    /**
     * Records the new page, then scrolls the thumbnail list only when that page lies outside the
     * visible range.
     */
    suspend fun scrollToPage(index: Int) {
        pageState.value = index
        val firstIndex = listState.firstVisibleItemIndex
        val itemCount = listState.layoutInfo.visibleItemsInfo.size
        // With first visible item 3 and 4 items visible, the last visible is 6. With nothing
        // visible, this is firstIndex - 1.
        val lastIndex = firstIndex + itemCount - 1
        when {
            index < firstIndex -> {
                listState.scrollToItem(index, 0)
            }

            index > lastIndex -> {
                // Going past the end brings the target in as the last visible item. For example,
                // index 8 with 4 items visible scrolls to item 5.
                listState.scrollToItem((index - itemCount + 1).coerceIn(0, index), 0)
            }
        }
    }

    /**
     * Each page value the flow emits goes through the same scroll logic.
     */
    override suspend fun emit(value: Int) = scrollToPage(value)
}
