/*
 * Draws one thumbnail of the page images, outlined more strongly when its index equals
 * selectedIndex. A tap reports the position, then in a coroutine sets the selection and animates
 * pagerState to that page, keeping the thumbnail strip and pager in step.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.util.noRippleClickable
import tracking.EventTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
internal class ThumbnailItemContent(
    private val imageBeans: List<ImageBean>,
    private val selectedIndex: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState
) {
    /**
     * i must be a valid index into imageBeans or the lookup throws; scope only serves as the
     * receiver for the item content.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) = with(scope) {
        // Border width and color both switch on the selection: 2dp and a distinct color for the
        // selected item, 1dp and a plain color for the rest.
        AsyncImage(
            model = imageBeans[i].resolvePath(),
            contentDescription = "",
            modifier = Modifier
                .width(44.dp)
                .height(44.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(
                    width = if (i == selectedIndex.value) 2.dp else 1.dp,
                    color = Color(if (i == selectedIndex.value) 0xFF2655FE else 0xFFF7F8FA),
                    shape = RoundedCornerShape(6.dp)
                )
                .noRippleClickable {
                    // The reported index is one-based, so tapping i = 0 sends "1".
                    EventTracker.onEventReport(
                        "MDD_110",
                        "imageIndex",
                        "${i + 1}"
                    )
                    // Selection is set before the animation starts, so the highlight moves at once
                    // instead of after the scroll finishes.
                    coroutineScope.launch {
                        selectedIndex.value = i
                        pagerState.animateScrollToPage(i)
                    }
                },
            contentScale = ContentScale.Crop
        )
    }
}
