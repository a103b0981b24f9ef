/*
 * Builds the Compose pieces of a document-image editing screen: a title bar, a horizontal pager
 * that shows one ImageTask per page with its processing state, and a bottom bar of edit tools
 * beside a fixed export button. Each pager page observes its task's state, retryCount and
 * imageSize LiveData and redraws when they change. currentPageData returns the current page's
 * state LiveData, the same type BottomActionBar takes as imageTaskState to decide whether cropping
 * is allowed. All tools are built through EditTool, and enabledWhen dims a tool and swallows its
 * taps once its action is done.
 */
package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.buttonBackground
import com.dradenor.doc_common.util.noRippleClickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableState
import functions.ClickAction
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.IntSize
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.dradenor.doc_common.data.MoreItem
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.ui.widget.TouchImage
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.buildImageRequest
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import tracking.EventTracker

private val logger = Logger.getLogger("ImageListScreen")

// Bottom action bar of the image list: scrollable edit actions plus a fixed export button.
@Composable
internal fun BottomActionBar(
    index: Int,
    imageTaskState: MutableLiveData<Int>?,
    checkedWriting: Boolean,
    checkedWatermark: Boolean,
    continueAdd: () -> Unit = {},
    cropRotate: (Int) -> Unit = {},
    export: () -> Unit = {},
    clearWriting: () -> Unit = {},
    watermark: () -> Unit = {},
    wipe: () -> Unit = {},
    toWord: () -> Unit = {},
    toTxt: () -> Unit = {},
    addOrEditMode: Boolean,
) {
    // Stays null when no LiveData is passed in; the crop check below then falls back to false and
    // cropping stays enabled.
    val state = imageTaskState?.observeAsState()
    Box(
        Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(70.dp),

            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the tool row only the width left after the 86.5dp export box, so
            // the tools scroll while export stays in place.
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    horizontal = 16.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In add/edit mode the continue-add tool is left out, so the row starts with text
                // conversion.
                if(!addOrEditMode) {
                    item {
                        CameraSearchButton {
                            continueAdd.invoke()
                        }
                    }
                }
                item {
                    ConvertWord {
                        toTxt.invoke()
                    }
                }
                item {
                    ConvertEssay {
                        toWord.invoke()
                    }
                }
                item {
                    // The state number is turned into text and checked for a leading "1". For
                    // example, 1 gives "1" and 15 gives "15", so cropping is disabled. A value of
                    // 3 gives "3", so it stays enabled. A null LiveData or value gives false.
                    val filterData =
                        state?.value?.toString()?.startsWith("1") ?: false
                    CutImage(modifier = Modifier.enabledWhen(!filterData)) {
                        // The crop callback gets the page index, and both tracking events send the
                        // same index as doc_num.
                        cropRotate.invoke(index)
                        EventTracker.onEventWithParams("jyapp_doc_rotate", "doc_num", "$index")
                        EventTracker.onEventWithParams("jyapp_doc_rotate_sdk", "doc_num", "$index", "tag", "dc_rotate")
                    }
                }
                item {
                    // Once checkedWriting is true, the icon and label switch to their finished
                    // versions and enabledWhen blocks further taps. The watermark tool below
                    // follows the same pattern with checkedWatermark.
                    Writing(
                        if (checkedWriting) {
                            R.drawable.dcl_ic_image_list_clear_complete
                        } else {
                            R.drawable.scan_ic_image_list_cleat
                        },
                        if (!checkedWriting) stringResource(id = R.string.dcl_clear_writing) else stringResource(
                            id = R.string.dcl_clear_writing_success
                        ),
                        modifier = Modifier.enabledWhen(enabled = !checkedWriting)
                    ) {
                        clearWriting.invoke()
                    }
                }
                item {
                    Writing(
                        if (checkedWatermark) {
                            R.drawable.dcl_ic_image_list_de_water_mark_complete
                        } else {
                            R.drawable.scan_ic_image_list_de_water_mark
                        },
                        if (!checkedWatermark) {
                            stringResource(id = R.string.dcl_watermark_text)
                        } else {
                            stringResource(id = R.string.dcl_watermark_text_success)
                        },
                        modifier = Modifier.enabledWhen(enabled = !checkedWatermark),
                    ) {
                        watermark.invoke()
                    }
                }
                item {
                    EraserDynamicBtn {
                        wipe.invoke()
                    }
                }
            }
            // The export area is 86.5dp wide and 70dp tall like the row. Its 62.5dp button is
            // aligned to the end inside the 12dp end padding, which leaves a gap on its left.
            Box(
                modifier = Modifier
                    .background(Color(0xFFF2F5F7))
                    .width(86.5.dp)
                    .height(70.dp)
                    .padding(end = 12.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .width(62.5.dp)
                        .height(40.dp)
                        .align(Alignment.CenterEnd)
                        .background(
                            color = ThemeColors.buttonBackground,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .noRippleClickable { export.invoke() },
                    contentAlignment = Alignment.Center
                ) {

                    Image(
                        painter = painterResource(id = R.drawable.scan_ic_complete),
                        contentDescription = ""
                    )
                }
            }
        }
        // Drawn after the Row inside the same Box, so it sits on top of the tools. An end padding
        // of 86.5dp places its right edge at the export area's left edge, over the end of the
        // scrolling row.
        Image(
            painter = painterResource(id = R.drawable.dcl_ic_image_list_edit_mask),
            contentDescription = "", modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 86.5.dp)
        )
    }
}

/**
 * A 54×22dp pill holding a label and an icon that shows whether filters are visible.
 */
@Composable
internal fun FilterButton(show: Boolean, onClick: () -> Unit) {
    val modifier = Modifier
        .width(54.dp)
        .height(22.dp)
    Box(
        modifier = modifier
            .noRippleClickable { onClick() }
            .background(color = Color(0xFFFFFFFF), RoundedCornerShape(11.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When hidden, an 8dp leading spacer shifts the label right, so the text sits
            // differently in the two states.
            if (!show) {
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = "滤镜",
                color = Color(0xFF141414),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.width(2.dp))
            Image(
                painter = painterResource(if (show) R.drawable.dcl_ic_filter_show else R.drawable.dcl_ic_filter_hide),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically),
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}


/**
 * These accessors read and write straight through to value; intValue and counter are the same
 * getter and setter under two names.
 */
private var MutableState<Int>.intValue: Int
    get() = value
    set(value) { this.value = value }

private val MutableState<Boolean>.booleanValue: Boolean
    get() = value

private var MutableState<Int>.counter: Int
    get() = value
    set(value) { this.value = value }

/**
 * 图片编辑标题组件
 *
 * @param title 标题文本
 * @param statusBarHeight 状态栏高度
 * @param navigateToBack 返回按钮点击回调
 * @param showMore 更多按钮点击回调
 * @param toWord 转Word回调
 * @param addOrEditMode 为 true 时不显示右侧"更多"按钮
 */
@Composable
fun ImageEditTitle(
    title: String = "",
    statusBarHeight: Int = 24,
    navigateToBack: ClickAction = {},
    showMore: ClickAction ={},
    toWord: ClickAction = {},
    addOrEditMode: Boolean
) {
    // The row height adds the status bar height, and the top padding of the same amount pushes the
    // content below the bar. For example, a statusBarHeight of 24 gives a 72dp row whose controls
    // sit in the lower 48dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height((48.dp + statusBarHeight.dp))
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier =  Modifier
                .size(28.dp)
                .background(Color.White, RoundedCornerShape(14.dp))
                .noRippleClickable { navigateToBack() },
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.dcl_ic_image_preview_back_new),
                contentDescription = "",
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.FillBounds
            )
        }
        // Takes all width between the two round buttons. When the more button is hidden, the
        // centered text shifts right because its box extends to the end padding.
        Box(
            modifier = Modifier
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "文档处理",
                fontSize = 17.sp,
                color = Color(0xFF141414)
            )
        }
        // The more button is only composed outside add/edit mode, which matches the bottom bar
        // dropping its continue-add tool.
        if(!addOrEditMode){
            Box(
                modifier =  Modifier
                    .size(28.dp)
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .noRippleClickable { showMore() },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painterResource(id = R.drawable.scan_ic_more),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillBounds
                )
            }
        }

    }
}

private val log = Logger.getLogger("ImageListScreen")

/**
 * Shows one task's image and overlays its state UI. The three LiveData values are nullable until
 * they emit, so each use falls back to a default value.
 */
@Composable
private fun PagerScope.PagerImageItem(
    page: Int = 0,
    imageTask: ImageTask = ImageTask("/storage/emulated/0/Android/data/com.zmzx.college.search/files/image/ASK_capture_photo.jpg"),
    onLongPress: () -> Unit = {}
) {
    val imageState by imageTask.state.observeAsState()
    val retryCount by imageTask.retryCount.observeAsState()
    val displayPath = imageTask.displayPath
    val imageSize by imageTask.imageSize.observeAsState()
    DocLogger.getLogger().i("imageState:$imageState")
    Box(modifier = Modifier.fillMaxSize().clipToBounds()) {
        // The zoomable image is only composed once retryCount has a value of 0 or more. The third
        // argument is false only while the state is 1. A missing size becomes IntSize.Zero and a
        // missing state becomes 0.
        if (retryCount != null && retryCount!! >= 0) {
            TouchImage(
                displayPath.buildImageRequest(),
                Modifier.fillMaxSize(),
                imageState != 1,
                page,
                this@PagerImageItem,
                imageSize ?: IntSize.Zero,
                imageState ?: 0,
                onLongPress
            )
        }
        // State 3 draws the failure UI, whose callback calls imageTask.retry(). State 1 only logs
        // the sizes. ImageProcessStateUI is composed after both branches for every state, with the
        // raw state value, which may be null.
        if (imageState == 3) {
            ImageFailureStateUI(this) {
                imageTask.retry()
            }
        } else if (imageState == 1) {
            DocLogger.getLogger().i("ImageProcessStateUI imageSize: ${imageSize} showImageSize: ${imageTask.imageSize.value}")
        }
        ImageProcessStateUI(imageState, imageSize ?: IntSize.Zero)
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
internal fun ColumnScope.transitionPager(
    images: List<ImageTask>,
    pagerState: PagerState,
    onLongPress: () -> Unit = {},
) {
    // The page count comes from the list size at composition. The index check inside the pager
    // skips any page at or beyond the current list length.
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

/**
 * Returns the state LiveData of the given page, or null when the page is outside the list. For
 * example, page 3 with three images returns null, so a bottom bar given that value keeps cropping
 * enabled. oldPage is only logged.
 */
internal fun currentPageData(
    images: List<ImageTask>,
    page: Int,
    oldPage: Int
): MutableLiveData<Int>? {
    DocLogger.getLogger().i("currentPage:${page} pageCount:${oldPage} size:${images.size}")
    return if (page in images.indices) {
        images[page]
            .state
    } else null
}

/**
 * Always starts with sort and ends with feedback. Delete is added between them only when there is
 * more than one page, so a pageCount of 1 gives two items and a pageCount of 2 gives three.
 */
internal fun buildImageSettingMenuItems(
    pageCount: Int,
    onDeleteClick: () -> Unit,
    onSortClick: () -> Unit,
    onFeedbackClick: () -> Unit
): List<MoreItem> {
    val menus = mutableListOf<MoreItem>()
    menus.add(
        MoreItem(R.drawable.dcl_ic_sort_op, R.string.dcl_sort, onSortClick)
    )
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

// The bar's tools: an icon over its label, the whole column a tap target.
@Composable
private fun EditTool(icon: Int, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.noRippleClickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label is also used as the content description, so the icon is announced by its
        // visible text.
        Image(painterResource(id = icon), contentDescription = label, modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.height(3.dp))
        Text(text = label, color = Color(0xFF141414), fontSize = 11.sp)
    }
}

/**
 * Each wrapper fixes its own icon and string resource and only forwards the click callback.
 */
@Composable
private fun CameraSearchButton(onClick: () -> Unit) =
    EditTool(R.drawable.scan_ic_image_add, stringResource(R.string.scan_continue_add), onClick = onClick)

@Composable
private fun ConvertWord(onClick: () -> Unit) =
    EditTool(R.drawable.scan_ic_image_text, stringResource(R.string.scan_image_text), onClick = onClick)

@Composable
private fun ConvertEssay(onClick: () -> Unit) =
    EditTool(R.drawable.scan_ic_image_to_word, stringResource(R.string.scan_image_to_word), onClick = onClick)

@Composable
private fun CutImage(modifier: Modifier, onClick: () -> Unit) =
    EditTool(R.drawable.scan_ic_image_edit, stringResource(R.string.scan_image_edit), modifier, onClick)

/**
 * Takes its icon and label from the caller, since both of its uses in the bar switch them on a
 * checked flag.
 */
@Composable
private fun Writing(icon: Int, label: String, modifier: Modifier, onClick: () -> Unit) =
    EditTool(icon, label, modifier, onClick)

@Composable
private fun EraserDynamicBtn(onClick: () -> Unit) =
    EditTool(R.drawable.scan_ic_image_wipe, stringResource(R.string.scan_image_wipe), onClick = onClick)

// A disabled tool is dimmed and its taps are taken before they reach it.
private fun Modifier.enabledWhen(enabled: Boolean): Modifier = if (enabled) this else alpha(0.4f).pointerInput(Unit) {
    // Loops for as long as the modifier is attached and consumes every change in the Initial pass.
    // Handlers further down the chain therefore receive each event already consumed. The Unit key
    // keeps the handler from restarting on recomposition. When enabled, the modifier is returned
    // unchanged, so neither the dimming nor the blocking applies.
    awaitPointerEventScope {
        while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
    }
}
