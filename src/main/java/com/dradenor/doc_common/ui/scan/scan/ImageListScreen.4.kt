package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.MoreItem
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.ui.widget.TouchImage
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.rememberImageRequest
import logging.Logger

private val log = Logger.getLogger("ImageListScreen")

@Composable
private fun PagerScope.PagerImageItem(
    page: Int = 0,
    imageTask: ImageTask = ImageTask("/storage/emulated/0/Android/data/com.zmzx.college.search/files/image/ASK_capture_photo.jpg"),
    onLongPress: () -> Unit = {}
) {
    // Missing LiveData values are read as state 0 and IntSize.Zero when passed to the image views.
    val imageState by imageTask.getStateLiveData().observeAsState()
    val retryCount by imageTask.getRetryCount().observeAsState()
    val displayPath = imageTask.getDisplayPath()
    val imageSize by imageTask.getImageSize().observeAsState()
    DocLogger.logger().i("imageState:$imageState")
    Box(modifier = Modifier.fillMaxSize().clipToBounds()) {
        // The image is drawn only once the retry count has a value and is non-negative; until the
        // LiveData emits, only the state overlay below is shown.
        if (retryCount != null && retryCount!! >= 0) {
            TouchImage(
                rememberImageRequest(displayPath),
                Modifier.fillMaxSize(),
                imageState != 1,
                page,
                this@PagerImageItem,
                imageSize ?: IntSize.Zero,
                imageState ?: 0,
                onLongPress
            )
        }
        // State 3 shows the error view whose action calls retry on the task; state 1 only logs
        // here, and the overlay below is drawn for every state.
        if (imageState == 3) {
            ImageProcessError {
                imageTask.retry()
            }
        } else if (imageState == 1) {
            DocLogger.logger().i("ImageProcessStateUI imageSize: ${imageSize} showImageSize: ${imageTask.getImageSize().value}")
        }
        ImageProcessStateUI(imageState, imageSize ?: IntSize.Zero)
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ColumnScope.TransitionPager(
    images: List<ImageTask>,
    pagerState: PagerState,
    onLongPress: () -> Unit = {},
) {
    val size = images.size
    Box(modifier = Modifier.weight(1f)) {
        HorizontalPager(
            count = size,
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
        ) { page ->
            if (page < images.size) {
                PagerImageItem(
                    page,
                    images[page],
                    onLongPress
                )
            }
        }
    }
}

private fun currentPageData(
    images: List<ImageTask>,
    page: Int,
    oldPage: Int
): MutableLiveData<Int>? {
    DocLogger.logger().i("currentPage:${page} pageCount:${oldPage} size:${images.size}")
    // Returns null rather than throwing when the page is out of range, for example on an empty
    // list or right after a deletion.
    return if (page in images.indices) {
        images[page]
            .getStateLiveData()
    } else null
}

private fun buildMenuItems(
    pageCount: Int,
    onDeleteClick: () -> Unit,
    onSortClick: () -> Unit,
    onFeedbackClick: () -> Unit
): List<MoreItem> {
    // Order is fixed: sort first, then delete when shown, then feedback; with one page the list
    // holds two items.
    val menus = mutableListOf<MoreItem>()
    menus.add(
        MoreItem(R.drawable.dcl_ic_sort_op, R.string.dcl_sort, onSortClick)
    )
    // Deleting is offered only when more than one page exists, so the last page can never be
    // removed from this menu.
    if (pageCount > 1) {
        menus.add(
            MoreItem(
                R.drawable.dcl_ic_delete_op,
                R.string.dcl_delete_page,
                onDeleteClick
            )
        )
    }
    menus.add(
        MoreItem(
            R.drawable.dcl_ic_feedback_op,
            R.string.dcl_issue_feedback,
            onFeedbackClick
        )
    )
    return menus
}
