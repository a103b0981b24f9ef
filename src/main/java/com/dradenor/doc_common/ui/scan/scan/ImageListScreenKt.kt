/*
 * Builds the Compose screen for editing a batch of scanned pages before they are saved or
 * converted. ImageListScreen collects ImageViewModel's uiState and keeps its own choices in one
 * ImageListState held in a single mutable state. It wires the title bar, pager, page buttons,
 * filter card, bottom bar, dialogs and more menu to model calls and navigation callbacks.
 * ImageButtonsCard is the filter panel: it reports every choice back through callbacks and ignores
 * taps while the current page's task state is 1 or missing. Each page change reprocesses that
 * page's task with the current settings, and two helpers draw a scan animation and a centred retry
 * button.
 */
package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.runtime.MutableState
import display.DensityUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.R
import com.dradenor.doc_common.common.FilterModeItem
import com.dradenor.doc_common.common.FilterModeSource
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.noRippleClickable
import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.pager.rememberPagerState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.ui.widget.TitleMoreView
import com.dradenor.doc_common.ui.widget.TurnPageButtons
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.util.CommonLoadingDialog
import com.dradenor.doc_common.util.CommonMessageDialog
import com.dradenor.doc_common.util.LifecycleEffect
import com.dradenor.doc_common.util.StatShowed
import kotlinx.coroutines.launch
import tracking.EventTracker
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize

private val logger = Logger.getLogger("ImageListScreen")

private fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}


/**
 * Draws the filter panel as a white rounded card with two rows. The top row holds the collapse
 * button and, for two or more pages, the apply-to-all toggle. The second row holds a fixed crop
 * tile, a thin divider and a horizontally scrolling list of filter modes. The card keeps no
 * selection of its own: selectedMode and applyToAll come from the caller, and taps are only
 * reported through applyToAllChanged, modeSelect or filterClick. The caller must pass the new
 * values back for the highlight or toggle to move.
 */
@Composable
fun ImageButtonsCard(
    imageTaskState: MutableLiveData<Int>? = null,
    applyToAll: Boolean = false,
    pageCount: Int = 100,
    selectedMode: Int = FilterType.AUTO.modeValue,
    applyToAllChanged: () -> Unit = {},
    modeSelect: (Int) -> Unit = {},
    filterClick: () -> Unit = {},
) {
    // A missing task state counts as 1, which blocks all clicks
    val state = imageTaskState?.observeAsState()

    var changePanelKey by remember {
        mutableStateOf(0)
    }
    // Chooses which list FilterModeSource.modesFor returns; further down it is kept at 1 or 2 to
    // follow the list's scroll position.
    var panelType by remember {
        mutableStateOf(1)
    }

    // When true, the next composition scrolls the list to the start of the current panel instead
    // of deriving panelType from the scroll position.
    var clickTab by remember { mutableStateOf(false) }


    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    12.dp
                )
            )
    ) {

        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 14.dp,
                        top = 11.dp,
                        end = 14.dp,
                        bottom = 9.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {

                // The same FilterButton the screen shows while the panel is closed, here called
                // with true; filterClick is how the caller hides the panel.
                FilterButton(true) { filterClick() }
                Spacer(modifier = Modifier.weight(1.0f))

                // The toggle is offered only with two or more pages; with a single page it is
                // hidden and applyToAll keeps whatever the caller passes.
                if (pageCount > 1) {
                    val checkRes =
                        if (applyToAll) R.drawable.scan_lib_filter_checked else R.drawable.scan_lib_filter_unchecked
                    Image(
                        painter = painterResource(id = checkRes),
                        stringResource(R.string.scan_lib_filter_apply),
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .height(16.dp)
                            .width(16.dp)
                            .noRippleClickable {
                                // state is read when the tap happens, not when the card was
                                // composed, so a task that leaves state 1 unblocks the toggle from
                                // its current value.
                                if ((state?.value ?: 1) != 1) {
                                    applyToAllChanged()
                                }
                            },
                    )

                    Text(
                        text = stringResource(R.string.scan_lib_filter_apply),
                        fontSize = 12.sp,
                        color = Color(0xFF141414),
                        modifier = Modifier
                            .padding(
                                start = 1.5.dp
                            )
                            .noRippleClickable {
                                // The label repeats the icon's guard, so either target toggles the
                                // option under the same rule.
                                if ((state?.value ?: 1) != 1) {
                                    applyToAllChanged()
                                }
                            }
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 6.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Crop sits outside the scrolling list in its own fixed 56 dp tile, so it stays
                // visible however far the list is scrolled; it is highlighted by the same
                // comparison with selectedMode as the list cells.
                val cropMode = FilterModeItem(
                    R.drawable.scan_lib_filter_mode_crop,
                    R.string.scan_lib_filter_mode_crop,
                    FilterType.CROP.modeValue
                )

                Column(
                    modifier = Modifier
                        .width(56.dp)
                        .height(56.dp)
                        .background(
                            color = if (selectedMode == cropMode.modeValue) Color(0xFFF2F5F7) else Color.Transparent,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(top = 7.dp)
                        .noRippleClickable {
                            if ((state?.value ?: 1) != 1) {
                                modeSelect(cropMode.modeValue)
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = cropMode.iconRes),
                        contentDescription = stringResource(id = cropMode.labelRes),
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .height(24.dp)
                            .width(24.dp)
                    )

                    Spacer(modifier = Modifier.height(1.dp))

                    Text(
                        text = stringResource(id = cropMode.labelRes),
                        fontSize = 11.sp,
                        color = if (selectedMode == cropMode.modeValue) Color(0xFF141414) else Color(0x8C141414)
                    )
                }

                Spacer(modifier = Modifier
                    .width(0.5.dp)
                    .height(27.dp)
                    .background(Color(0x4D141414))
                )


                // Starts at 0, so every cell is sized 0.dp until the row is first laid out;
                // onGloballyPositioned then stores the real width and the cells recompose.
                var itemWidth by remember { mutableStateOf(0) }
                val fetchModeList = FilterModeSource.modesFor(panelType)
                val lazyListState = rememberLazyListState()
                // A tab click scrolls to its panel; otherwise the scroll position selects the tab
                if (clickTab) {
                    // Keyed on a fresh object, so the effect launches whenever this branch is
                    // composed; resetting clickTab at the end hands panel selection back to the
                    // scroll position.
                    LaunchedEffect(Any()) {
                        when (panelType) {
                            1 -> {
                                lazyListState.animateScrollToItem(0)
                            }
                            else -> {
                                lazyListState.animateScrollToItem(5)
                            }
                        }
                        clickTab = false
                    }
                } else {
                    // Example: once the list is scrolled so that item 3 or a later one is first
                    // visible, panelType becomes 2; scrolling back so item 0, 1 or 2 is first
                    // resets it to 1. Each branch writes only when the value differs, and the new
                    // panelType also changes which list modesFor returns on the next composition.
                    if (lazyListState.firstVisibleItemIndex >= 3) {
                        if (panelType != 2) panelType = 2
                    } else if (panelType != 1) panelType = 1
                }
                val density = LocalDensity.current.density
                LazyRow(
                    state = lazyListState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned {
                            // Each cell is one fifth of the row's measured width, converted from
                            // pixels to dp and rounded, since the result is used as a dp count.
                            itemWidth = DensityUtil.round(it.size.width / 5f / density)
                        },
                ) {
                    items(fetchModeList.size) { it ->
                        val filterItem = fetchModeList[it]

                        // Only the mode equal to selectedMode is highlighted; when crop is
                        // selected no list cell matches, so only the crop tile shows as selected.
                        val isSelected = (selectedMode == filterItem.modeValue)
                        // Cells are square, itemWidth dp on each side. Example: a 1080 px row at
                        // density 3 gives 1080 / 5 / 3 = 72, so five 72 dp cells fill the visible
                        // width and the rest scroll.
                        Column(
                            modifier = Modifier
                                .padding(vertical = 6.dp)
                                .size((itemWidth).dp)
                                .background(
                                    color = if (isSelected) Color(0xFFF2F5F7) else Color.Transparent,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .noRippleClickable {
                                    if ((state?.value ?: 1) != 1) {
                                        modeSelect(filterItem.modeValue)
                                    }
                                },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = filterItem.iconRes),
                                contentDescription = stringResource(id = filterItem.labelRes),
                                contentScale = ContentScale.FillBounds,
                                modifier = Modifier.size(24.dp)
                            )

                            Spacer(modifier = Modifier.height(1.dp))

                            Text(
                                text = stringResource(id = filterItem.labelRes),
                                fontSize = 11.sp,
                                softWrap = false,
                                color = if (isSelected) Color(0xFF141414) else Color(0x8C141414)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
        }

        // Runs on first composition and on every change of selectedMode; it logs the value and
        // counts each change to a mode other than crop.
        DisposableEffect(selectedMode) {
            DocLogger.getLogger()
                .d("ImageListScreen DisposableEffect selectedMode:$selectedMode changePanelKey:$changePanelKey")
            if (selectedMode != FilterType.CROP.modeValue) {
                changePanelKey++
            }
            onDispose {

            }
        }
    }
}

/**
 * TAG is also the name passed to LifecycleEffect in ImageListScreen.
 */
private const val TAG = "ImageListScreen"
private val log = Logger.getLogger(TAG)

/**
 * Renders the whole editor for one scan from top to bottom: title bar, page pager or an empty
 * weighted box, page-turn buttons with the filter entry, the optional filter card and the bottom
 * action bar. The dialogs, loading overlays and more menu are composed after the Column and appear
 * over it. Model data arrives through uiState. Local choices live in stateHolder and each change
 * replaces the whole object by copy, so every callback reads the latest holder through the
 * delegated property when it runs.
 */
@Composable
fun ImageListScreen(
    model: ImageViewModel,
    statusBarHeight: Int = 24,
    navigateToBack: (Boolean) -> Unit,
    continueAdd: () -> Unit = {},
    navigateToCrop: (Int) -> Unit = {},
    navigateToSort: (String) -> Unit = {},
    navigateToExport: (String) -> Unit = {},
    navigateToWipe: (String, String) -> Unit = { _, _ -> },
    statusBarMode: (Boolean) -> Unit = {},
    feedback: () -> Unit = {},
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The pager state is not keyed on scanId, so its current page carries over when the holder
    // below is rebuilt for a new scan.
    val pagerState = rememberPagerState()
    var hasShowBackDialog by remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()

    // The holder is rebuilt from scratch only when the scan changes, so local choices (panel
    // open, menu open, applyToAll, filter) survive ordinary state emissions.
    var stateHolder by remember(uiState.scanId) {
        // Uses the pager's page at the moment the holder is built; with no images getOrNull gives
        // null and the filter falls back to AUTO.
        val task = uiState.images.getOrNull(pagerState.currentPage)
        val filterMode = task?.filterMode ?: FilterType.AUTO.getModeValue()
        val clearHandwriting = uiState.clearWriting
        val clearWatermark = uiState.clearWatermark
        // 不能继续加页且不是外部来源时，默认滤镜应用到全部
        val applyToAll = (!ImageTaskQueue.isAppending() || !ImageTaskQueue.isAppendEnabled())
                && model.currentImageId == null
        // The flag passed last to ImageEditTitle and BottomActionBar is the exact negation of this
        // default: it is true when appending with appending enabled, or when currentImageId is
        // set. Example: while appending with appending enabled, applyToAll starts false and the
        // flag is true; with no appending and no currentImageId, applyToAll starts true and the
        // flag is false.
        mutableStateOf(
            ImageListState(
                showDeleteDialog = false,
                deleteTask = null,
                showAbandonDialog = false,
                showMoreMenu = false,
                applyToAll = applyToAll,
                showFilterPanel = false,
                filterMode = filterMode,
                clearHandwriting = clearHandwriting,
                clearWatermark = clearWatermark
            )
        )
    }

    val context = LocalContext.current
    // The current page's task state; both the filter card and the bottom bar receive it, and the
    // card treats a value of 1, or a missing value, as busy.
    val data = currentPageData(
        uiState.images,
        pagerState.currentPage,
        pagerState.pageCount
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color(0xFFF2F5F7)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部标题栏
        ImageEditTitle(
            uiState.name,
            statusBarHeight,
            {
                // Back from the title works in two steps. The first press opens the abandon dialog
                // and sets hasShowBackDialog. That flag is only ever set to true, so any later
                // press, even after choosing to keep editing, removes the scan task and leaves at
                // once. The system back handler below follows the same rule.
                if (!hasShowBackDialog) {
                    hasShowBackDialog = true
                    stateHolder = stateHolder.copy(showAbandonDialog = true)
                } else {
                    model.removeScanTask()
                    navigateToBack(uiState.isRecord)
                }
                EventTracker.onEvent("HD9_024")
            },
            {
                stateHolder = stateHolder.copy(showMoreMenu = true)
                EventTracker.onEvent("HD9_080")
            },
            {
                // The title's convert action calls imagesToWord directly with the holder's current
                // settings, without the login check that the bottom bar's convert actions perform.
                model.imagesToWord(
                    context,
                    stateHolder.applyToAll,
                    stateHolder.filterMode,
                    stateHolder.clearHandwriting,
                    stateHolder.clearWatermark
                )
                EventTracker.onEventWithParams("HD9_081", "zhuanhuansource", "1")
            },
            (ImageTaskQueue.isAppending() && ImageTaskQueue.isAppendEnabled()) || model.currentImageId != null
        )

        // 图片列表区域
        if (uiState.hasImages) {
            // The callback given to transitionPager opens the same more menu as the title's menu
            // button.
            transitionPager(uiState.images, pagerState) {
                stateHolder = stateHolder.copy(showMoreMenu = true)
            }
        } else {
            // With no images, a weighted empty box takes the remaining height, keeping the
            // controls below at the bottom.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        }
        Spacer(modifier = Modifier.height(10.dp))

        // 导航信息区域
        Box {

            // 页码指示器、上下页切换按钮
            TurnPageButtons(
                pagerState.currentPage,
                pagerState.pageCount.coerceAtLeast(1),
                Color(0xFF555966),
                R.drawable.scan_ic_next_page_enabled,
                R.drawable.scan_ic_pre_page_disabled
            ) { newIndex: Int, isNext: Boolean ->
                EventTracker.onEvent(if (isNext) "HD9_084" else "HD9_085")
                // animateScrollToPage suspends, so the tap launches it in the composition's scope;
                // the resulting page change then triggers the effect keyed on currentPage below.
                coroutineScope.launch {
                    pagerState.animateScrollToPage(newIndex)
                }
            }

            // 滤镜面板未展开时显示滤镜入口
            if (!stateHolder.showFilterPanel) {
                // The entry button and the card both depend on showFilterPanel, so tapping the
                // entry shows the card and hides the entry at the same time.
                Box(modifier = Modifier.padding(start = 16.dp)) {
                    FilterButton(false) {
                        stateHolder = stateHolder.copy(showFilterPanel = true)
                    }
                }
            }

        }
        Spacer(modifier = Modifier.height(10.dp))

        // 滤镜面板
        if (stateHolder.showFilterPanel) {
            // The card takes its selection and toggle from stateHolder, so the copies made in
            // these callbacks are what move its highlight.
            ImageButtonsCard(
                data,
                stateHolder.applyToAll,
                pagerState.pageCount,
                stateHolder.filterMode,
                {
                    // The event is sent after the copy, so it reports the new value: switching the
                    // option on sends "1" and switching it off sends "2".
                    stateHolder = stateHolder.copy(applyToAll = !stateHolder.applyToAll)
                    EventTracker.onEventWithParams(
                        "HD9_065", "fullyApply", if (stateHolder.applyToAll) "1" else "2"
                    )
                },
                { filterType: Int ->
                    stateHolder = stateHolder.copy(filterMode = filterType)
                    // Only the page on screen is reprocessed at once. Other pages pick up the
                    // shared filter when they are shown with applyToAll set, through the
                    // currentPage effect below. completed and imagesToWord also receive applyToAll
                    // and filterMode as arguments.
                    uiState.images[pagerState.currentPage].reprocessWithFilter(stateHolder.filterMode)
                    EventTracker.onEventWithParams(
                        "HD9_064",
                        "filterType",
                        filterType.toString()
                    )
                },
                {
                    stateHolder = stateHolder.copy(showFilterPanel = false)
                }
            )
        }

        // 底部操作栏
        BottomActionBar(
            pagerState.currentPage,
            data,
            stateHolder.clearHandwriting,
            stateHolder.clearWatermark,
            {
                continueAdd()
                EventTracker.onEvent("HD9_021")
            },
            { index: Int ->
                navigateToCrop(index)
                EventTracker.onEvent("HD9_022")
            },
            {
                // Saved as a record first; the export screen then opens on it.
                model.completed(
                    context,
                    stateHolder.applyToAll,
                    stateHolder.filterMode,
                    stateHolder.clearHandwriting,
                    stateHolder.clearWatermark
                ) {
                    // Runs only when completed calls back. navigateToBack comes first, so the
                    // editor is left before the export screen opens on the same scanId.
                    navigateToBack(uiState.isRecord)
                    navigateToExport(uiState.scanId)
                }
            },
            {
                // The new value goes to the model, to the holder and to the current page's task
                // through changeCropEnabled. The event sends "1" when the option is switched on
                // and "0" when it is switched off.
                val checked = stateHolder.clearHandwriting
                val newState = !checked
                model.updateClearWriting(newState)
                stateHolder = stateHolder.copy(clearHandwriting = newState)
                uiState.images.getOrNull(pagerState.currentPage)
                    ?.changeCropEnabled(stateHolder.clearHandwriting)
                EventTracker.onEventWithParams(
                    "HD9_076", "bijistate", if (!checked) "1" else "0"
                )
            },
            {
                // Mirrors the handwriting toggle, but hands the value to changeAutoCropEnabled; if
                // there is no page at the current index, getOrNull skips the task update.
                val newState = !stateHolder.clearWatermark
                model.updateClearWatermark(newState)
                stateHolder = stateHolder.copy(clearWatermark = newState)
                uiState.images.getOrNull(pagerState.currentPage)
                    ?.changeAutoCropEnabled(stateHolder.clearWatermark)
                EventTracker.onEvent("HD9_098")
            },
            {
                val taskId = uiState.scanId
                // With no image at the current page, the wipe screen receives an empty image path.
                val imagePath = uiState.images.getOrNull(pagerState.currentPage)?.imageId ?: ""
                navigateToWipe(taskId, imagePath)
                EventTracker.onEvent("HD9_077")
            },
            {
                // 未登录时先登录再转换
                if (context is Activity) {
                    // When the user is not logged in, conversion waits for checkLogin and runs
                    // only if it reports true. A context that is not an Activity does nothing.
                    if (!ZybDocCommon.provider.isLoggedIn()) {
                        ZybDocCommon.provider.checkLogin(context) { if (it)
                            model.imagesToWord(
                                context,
                                stateHolder.applyToAll,
                                stateHolder.filterMode,
                                stateHolder.clearHandwriting,
                                stateHolder.clearWatermark
                            )
                        }
                    } else {
                        model.imagesToWord(
                            context,
                            stateHolder.applyToAll,
                            stateHolder.filterMode,
                            stateHolder.clearHandwriting,
                            stateHolder.clearWatermark
                        )
                    }
                }
            },
            {
                // Same login flow as the convert action above, but passes ConvertType.EXTRACT_TEXT
                // to imagesToWord.
                if (context is Activity) {
                    if (!ZybDocCommon.provider.isLoggedIn()) {
                        ZybDocCommon.provider.checkLogin(context) { if (it)
                            model.imagesToWord(
                                context,
                                stateHolder.applyToAll,
                                stateHolder.filterMode,
                                stateHolder.clearHandwriting,
                                stateHolder.clearWatermark,
                                ConvertType.EXTRACT_TEXT
                            )
                        }
                    } else {
                        model.imagesToWord(
                            context,
                            stateHolder.applyToAll,
                            stateHolder.filterMode,
                            stateHolder.clearHandwriting,
                            stateHolder.clearWatermark,
                            ConvertType.EXTRACT_TEXT
                        )
                    }
                }
            },
            (ImageTaskQueue.isAppending() && ImageTaskQueue.isAppendEnabled()) || model.currentImageId != null
        )
    }

    // 当前 Page 变化时处理任务
    LaunchedEffect(pagerState.currentPage) {
        // Also runs on first composition. With applyToAll set, the page is processed with the
        // shared filter. Otherwise the page's own filterMode is first copied into the holder, so
        // the card highlights that page's filter, and process is called without a filterMode
        // argument. Both paths pass the current handwriting and watermark settings.
        val task = uiState.images.getOrNull(pagerState.currentPage)
        if (task != null) {
            if (stateHolder.applyToAll) {
                task.process(
                    filterMode = stateHolder.filterMode,
                    cropEnable = stateHolder.clearHandwriting,
                    autoEnable = stateHolder.clearWatermark
                )
            } else {
                stateHolder = stateHolder.copy(filterMode = task.filterMode)
                task.process(
                    cropEnable = stateHolder.clearHandwriting,
                    autoEnable = stateHolder.clearWatermark
                )
            }
        }
    }

    // Intercepts the system back action while this screen is composed, using the same two-step
    // rule as the title's back button.
    BackHandler {
        if (!hasShowBackDialog) {
            hasShowBackDialog = true
            stateHolder = stateHolder.copy(showAbandonDialog = true)
        } else {
            model.removeScanTask()
            navigateToBack(uiState.isRecord)
        }
    }

    // 删除图片确认弹窗
    StatShowed(stateHolder.showDeleteDialog, "HD9_025", "page", "1")
    // Opened by the more menu's delete item, which also stores the task; the strings are looked up
    // here because stringResource can only be called during composition.
    if (stateHolder.showDeleteDialog) {
        val title = stringResource(id = R.string.dcl_delete_tip_title)
        val text = stringResource(id = R.string.scan_delete_image_content)
        val dismissText = stringResource(id = R.string.scan_lib_cancel)
        val confirmText = stringResource(id = R.string.scan_delete)
        CommonMessageDialog(
            {
                // Dismissing, cancelling and confirming all clear both showDeleteDialog and
                // deleteTask, so no task is left over for the next time the dialog opens.
                stateHolder = stateHolder.copy(showDeleteDialog = false, deleteTask = null)
            },
            title,
            text,
            dismissText,
            confirmText,
            {
                stateHolder = stateHolder.copy(showDeleteDialog = false, deleteTask = null)
                EventTracker.onEventWithParams("HD9_026", "page", "1")
            },
            {
                // In both dialogs here, the callback after the texts goes with the
                // dismiss-labelled button and the last one with the confirm-labelled button. A
                // null deleteTask closes the dialog without removing anything.
                stateHolder.deleteTask?.let { model.removeImage(it) }
                stateHolder = stateHolder.copy(showDeleteDialog = false, deleteTask = null)
            },
        )
    }

    // 放弃扫描确认弹窗
    StatShowed(stateHolder.showAbandonDialog, "HD9_028")
    // The title is empty and the abandon label is passed as dismissText, so the abandon action is
    // the callback right after the texts.
    if (stateHolder.showAbandonDialog) {
        EventTracker.onEventWithParams("HD9_082", "from", "scan")
        val abandonText = stringResource(id = R.string.scan_lib_abandon)
        val continueText = stringResource(id = R.string.scan_lib_continue_edit)
        CommonMessageDialog(
            {
                stateHolder = stateHolder.copy(showAbandonDialog = false)
            },
            "",
            "是否放弃扫描图片？返回后将丢失\n本次扫描的图片",
            abandonText,
            continueText,
            {
                // Abandoning sends btn "0", while continuing below sends "1". It then closes the
                // dialog, removes the scan task and navigates back.
                EventTracker.onEventWithParams("HD9_083", "from", "scan", "btn", "0")
                stateHolder = stateHolder.copy(showAbandonDialog = false)
                model.removeScanTask()
                navigateToBack(uiState.isRecord)
                EventTracker.onEvent("HD9_029")
            },
            {
                EventTracker.onEventWithParams("HD9_083", "from", "scan", "btn", "1")
                stateHolder = stateHolder.copy(showAbandonDialog = false)
                EventTracker.onEvent("HD9_030")
            },
        )
    }

    // 加载中遮罩
    if (uiState.showScanWaitingDialog) {
        // Both overlays block the back action and outside taps, so they close only when uiState
        // clears their flag; if both flags are set, both dialogs are composed.
        CommonLoadingDialog(
            loadingContent = stringResource(id = R.string.scan_export_pdf_loading),
            properties = DialogProperties(
                dismissOnBackPress = false, dismissOnClickOutside = false
            ),
        )
    }

    if (uiState.showProcessDialog) {
        CommonLoadingDialog(
            loadingContent = stringResource(id = R.string.doc_trans_processing),
            properties = DialogProperties(
                dismissOnBackPress = false, dismissOnClickOutside = false
            ),
        )
    }

    // 目标页变化时翻到对应页
    LaunchedEffect(uiState.appendIndex) {
        launch {
            // A negative appendIndex means there is no target and is skipped; for example, 3 jumps
            // the pager to page 3 without animation. The effect reruns only when appendIndex
            // changes, so the same index arriving twice does not scroll again.
            uiState.appendIndex.takeIf { it >= 0 }?.let { pagerState.scrollToPage(it) }
        }
    }

    // On every resume the model refreshes and statusBarMode(true) is called again.
    LifecycleEffect(
        TAG,
        onResume = {
            model.refresh()
            statusBarMode(true)
        },
    )

    // 标题栏更多菜单
    if (stateHolder.showMoreMenu) {
        val pageCount = pagerState.pageCount
        // The three actions passed in are: mark the current page for deletion, open sort for this
        // scan, and call feedback.
        val menuItems = buildImageSettingMenuItems(
            pageCount,
            {
                val currentPage = pagerState.currentPage
                val task = uiState.images.getOrNull(currentPage)
                // One copy both closes the menu and opens the delete dialog with the task; if no
                // page exists at the current index, only the menu closes.
                stateHolder = if (task != null) {
                    stateHolder.copy(showDeleteDialog = true, deleteTask = task, showMoreMenu = false)
                } else {
                    stateHolder.copy(showMoreMenu = false)
                }
                EventTracker.onEvent("HD9_020")
            },
            {
                EventTracker.onEvent("HD9_082")
                navigateToSort(uiState.scanId)
            },
            {
                EventTracker.onEvent("HD9_083")
                feedback()
            }
        )
        // The closing callback from TitleMoreView only hides the menu and leaves every other
        // choice unchanged.
        TitleMoreView(statusBarHeight, menuItems) {
            stateHolder = stateHolder.copy(showMoreMenu = false)
        }
    }

    // Handed true unconditionally, so this key is tied to the screen itself rather than to a
    // dialog flag.
    StatShowed(true, "HD9_019")
}


/**
 * Draws a black rounded retry label centred in the caller's Box. The BoxScope is passed in so that
 * align can be used outside the Box's content lambda. A tap anywhere on the label calls retry.
 */
@Composable
internal fun ImageFailureStateUI(
    scope: BoxScope,
    retry: () -> Unit
) {
    val modifier = Modifier
        .background(Color.Black, RoundedCornerShape(8.dp))
        .padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 11.dp)
    scope.run {
        Box(
            modifier = modifier
                .align(Alignment.Center)
                .noRippleClickable { retry() },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(id = R.string.scan_image_retry_filter),
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}


/**
 * 拍照处理时的扫描动画
 */
@Composable
internal fun ImageProcessStateUI(
    imageState: Int? = 3,
    imageSize: IntSize = IntSize.Zero
) {
    // Nothing is drawn until the source image size is known, because the fitted size depends on
    // its aspect ratio.
    if (imageSize != IntSize.Zero) {
        val density = LocalDensity.current.density
        var showImageSize by remember { mutableStateOf(Size.Zero) }
        // A new Animatable starting at 0 is created each time imageState changes, so re-entering
        // the processing state restarts the sweep from the top.
        val offset by remember(imageState) { mutableStateOf(Animatable(0f)) }
        var touchAreaSize by remember { mutableStateOf(IntSize.Zero) }
        // Shown size converted from pixels to dp; these values are recomputed only when
        // showImageSize changes.
        val imageWidthDp by remember(showImageSize) { mutableStateOf(showImageSize.width / density) }
        val imageHeightDp by remember(showImageSize) { mutableStateOf(showImageSize.height / density) }
        // Pixel height scaled from 315 at a shown width of 1080 px. Example: a fitted width of 960
        // px gives 960 / 1080 * 315 = 280; before fitting it is 0.
        val scanHeight by remember(showImageSize) {
            mutableStateOf(
                if (showImageSize == Size.Zero) {
                    0f
                } else {
                    (showImageSize.width / 1080) * 315
                }
            )
        }

        // Ties the sweep speed to the touch area: 1500 ms for the full area height, scaled by the
        // shown height. Example: a 960 px tall image in a 1920 px area gives 1500 / 1920 * 960 =
        // 750 ms. Until both sizes are measured, the duration is 1000 ms.
        val duration by remember(showImageSize, touchAreaSize) {
            val value =
                if (touchAreaSize != IntSize.Zero && showImageSize != Size.Zero) {
                    (1500f / touchAreaSize.height * showImageSize.height).toInt()
                } else {
                    1000
                }
            DocLogger.getLogger().d("ImageProcessStateUI duration value：$value")
            mutableStateOf(value)
        }

        // The overlay fades in and out with imageState == 1; any other state, including the
        // default 3, hides it.
        AnimatedVisibility(
            visible = imageState == 1,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier.fillMaxSize().onSizeChanged {
                    // Fits the image inside the measured area while keeping its ratio. Example: a
                    // 1000 x 2000 image (ratio 0.5) in a 1080 x 1920 area (ratio 0.5625) is
                    // height-bound, giving 960 x 1920. An image wider in ratio than the area is
                    // width-bound instead.
                    touchAreaSize = it
                    // 按图片比例计算在触摸区域内显示的大小
                    val imageRatio = imageSize.width.toFloat() / imageSize.height
                    val areaRatio = it.width.toFloat() / it.height
                    showImageSize =
                        if (imageRatio > areaRatio) {
                            Size(it.width.toFloat(), it.width / imageRatio)
                        } else {
                            Size(it.height * imageRatio, it.height.toFloat())
                        }
                },
                contentAlignment = Alignment.Center
            ) {
                // The box matches the fitted image and clips its content, so the sweeping drawable
                // is cut off wherever it extends past the picture.
                Box(modifier = Modifier.width(imageWidthDp.dp).height(imageHeightDp.dp).clipToBounds()) {
                    // Skipped while offset is at its starting value of 0, so nothing is drawn
                    // before the first animation frame.
                    if (offset.value > 0) {
                        // The drawable spans the fitted width and is placed scanHeight, converted
                        // to dp, above the moving offset, so it trails down behind that line as
                        // offset grows.
                        Image(
                            painter = painterResource(id = R.drawable.scan_ic_loading_anim),
                            contentDescription = "",
                            contentScale = ContentScale.FillWidth,
                            modifier = Modifier.fillMaxWidth().offset(y = offset.value.dp - (scanHeight / density).dp)
                        )
                    }
                }
            }
        }
        LaunchedEffect(
            imageState,
            showImageSize
        ) {
            // Waits until onSizeChanged has fitted the image; the effect relaunches when that size
            // arrives.
            if (showImageSize == Size.Zero) return@LaunchedEffect
            if (imageState == 1) {
                // With an infinite spec, animateTo never returns on its own; it is cancelled when
                // imageState or showImageSize changes. Each cycle jumps back to 0 and sweeps
                // linearly down to the image height in dp over the duration read at launch.
                offset.animateTo(
                    targetValue = imageHeightDp,
                    animationSpec = infiniteRepeatable(animation = tween(duration, easing = LinearEasing), repeatMode = RepeatMode.Restart)
                )
            }
        }
    }
}

/** What the page editor shows besides the model's state: its dialogs, the more menu and the filter panel's choices. */
data class ImageListState(
    val showDeleteDialog: Boolean,
    val deleteTask: ImageTask?,
    val showAbandonDialog: Boolean,
    val showMoreMenu: Boolean,
    val applyToAll: Boolean,
    val showFilterPanel: Boolean,
    val filterMode: Int,
    val clearHandwriting: Boolean,
    val clearWatermark: Boolean,
)
