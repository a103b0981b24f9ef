package com.dradenor.doc_common.ui.scan.scan

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.pager.rememberPagerState
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.ui.widget.TitleMoreView
import com.dradenor.doc_common.ui.widget.TurnPageButtons
import com.dradenor.doc_common.util.commonLoadingDialog
import com.dradenor.doc_common.util.commonMessageDialog
import com.dradenor.doc_common.util.lifecycleEffect
import com.dradenor.doc_common.util.statShowed
import kotlinx.coroutines.launch
import logging.Logger
import tracking.EventTracker

private const val TAG = "ImageListScreen"
private val log = Logger.getLogger(TAG)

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
    val pagerState = rememberPagerState()
    var hasShowBackDialog by remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()

    // The holder is rebuilt from scratch whenever uiState changes, so every local choice (panel
    // open, menu open, applyToAll, filter) resets to these defaults on each new state emission.
    var stateHolder by remember(uiState) {
        val task = uiState.images.getOrNull(pagerState.currentPage)
        // With no image at the current page (empty list), the filter falls back to the AUTO mode
        // value.
        val filterMode = task?.getFilterMode() ?: FilterType.AUTO.getModeValue()
        val clearHandwriting = uiState.clearHandwriting
        val clearWatermark = uiState.clearWatermark
        // 不能继续加页且不是外部来源时，默认滤镜应用到全部
        val applyToAll = (!ImageTaskQueue.getClearWatermark() || !ImageTaskQueue.isCanAddPage())
                && model.getFromType() == null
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
            uiState.title,
            statusBarHeight,
            {
                // The first back press only opens the abandon dialog; a second press after that
                // removes the scan task and leaves without asking again, because hasShowBackDialog
                // is never reset.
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
                model.convert(
                    context,
                    stateHolder.applyToAll,
                    stateHolder.filterMode,
                    stateHolder.clearHandwriting,
                    stateHolder.clearWatermark
                )
                EventTracker.onEventWithParams("HD9_081", "zhuanhuansource", "1")
            },
            (ImageTaskQueue.getClearWatermark() && ImageTaskQueue.isCanAddPage()) || model.getFromType() != null
        )

        // 图片列表区域
        if (uiState.hasImages) {
            transitionPager(uiState.images, pagerState) {
                stateHolder = stateHolder.copy(showMoreMenu = true)
            }
        } else {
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
                coroutineScope.launch {
                    pagerState.animateScrollToPage(newIndex)
                }
            }

            // 滤镜面板未展开时显示滤镜入口
            if (!stateHolder.showFilterPanel) {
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
            ImageButtonsCard(
                data,
                stateHolder.applyToAll,
                pagerState.pageCount,
                stateHolder.filterMode,
                {
                    // The event reads stateHolder after the assignment, so it reports the new
                    // value: "1" when applyToAll has just been turned on.
                    stateHolder = stateHolder.copy(applyToAll = !stateHolder.applyToAll)
                    EventTracker.onEventWithParams(
                        "HD9_065", "fullyApply", if (stateHolder.applyToAll) "1" else "2"
                    )
                },
                { filterType: Int ->
                    stateHolder = stateHolder.copy(filterMode = filterType)
                    // This indexes without a bounds check, unlike the other callbacks, which use
                    // getOrNull; it relies on the filter panel only being usable while the current
                    // page exists.
                    uiState.images[pagerState.currentPage].setFilterMode(stateHolder.filterMode)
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
                model.exportPdf(
                    context,
                    stateHolder.applyToAll,
                    stateHolder.filterMode,
                    stateHolder.clearHandwriting,
                    stateHolder.clearWatermark
                ) { path ->
                    navigateToBack(uiState.isRecord)
                    navigateToExport(path)
                }
            },
            {
                // The toggle is written to three places, the model, the local holder and the
                // current task, so all of them hold the same flag for the next convert or export.
                val checked = stateHolder.clearHandwriting
                val newState = !checked
                model.updateClearHandwriting(newState)
                stateHolder = stateHolder.copy(clearHandwriting = newState)
                uiState.images.getOrNull(pagerState.currentPage)
                    ?.setClearHandwriting(stateHolder.clearHandwriting)
                // checked is the value before the toggle, so "1" means clearing was just switched
                // on.
                EventTracker.onEventWithParams(
                    "HD9_076", "bijistate", if (!checked) "1" else "0"
                )
            },
            {
                val newState = !stateHolder.clearWatermark
                model.updateClearWatermark(newState)
                stateHolder = stateHolder.copy(clearWatermark = newState)
                uiState.images.getOrNull(pagerState.currentPage)
                    ?.setClearWatermark(stateHolder.clearWatermark)
                EventTracker.onEvent("HD9_098")
            },
            {
                val taskId = uiState.taskId
                // With no current image, an empty path is passed on rather than skipping
                // navigation.
                val imagePath = uiState.images.getOrNull(pagerState.currentPage)?.getImagePath() ?: ""
                navigateToWipe(taskId, imagePath)
                EventTracker.onEvent("HD9_077")
            },
            {
                // 未登录时先登录再转换
                if (context is Activity) {
                    if (!ZybDocCommon.getProvider().getAccountProvider().isLogin()) {
                        ZybDocCommon.getProvider().getAccountProvider().login(context) {
                            // The lambda reads stateHolder when login completes, not when the
                            // button was pressed, so it uses whatever the holder holds at that
                            // moment.
                            model.convert(
                                context,
                                stateHolder.applyToAll,
                                stateHolder.filterMode,
                                stateHolder.clearHandwriting,
                                stateHolder.clearWatermark
                            )
                        }
                    } else {
                        model.convert(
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
                if (context is Activity) {
                    if (!ZybDocCommon.getProvider().getAccountProvider().isLogin()) {
                        ZybDocCommon.getProvider().getAccountProvider().login(context) {
                            model.convertDocument(
                                context,
                                stateHolder.applyToAll,
                                stateHolder.filterMode,
                                stateHolder.clearHandwriting,
                                stateHolder.clearWatermark,
                                ConvertType.EXTRACT_TEXT
                            )
                        }
                    } else {
                        model.convertDocument(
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
            (ImageTaskQueue.getClearWatermark() && ImageTaskQueue.isCanAddPage()) || model.getFromType() != null
        )
    }

    // 当前 Page 变化时处理任务
    LaunchedEffect(pagerState.currentPage) {
        val task = uiState.images.getOrNull(pagerState.currentPage)
        if (task != null) {
            if (stateHolder.applyToAll) {
                task.reprocess(
                    filterMode = stateHolder.filterMode,
                    clearHandwriting = stateHolder.clearHandwriting,
                    clearWatermark = stateHolder.clearWatermark
                )
            } else {
                stateHolder = stateHolder.copy(filterMode = task.getFilterMode())
                task.reprocess(
                    clearHandwriting = stateHolder.clearHandwriting,
                    clearWatermark = stateHolder.clearWatermark
                )
            }
        }
    }

    // Mirrors the title-bar back action so the system back button follows the same two-step rule.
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
    statShowed(stateHolder.showDeleteDialog, "HD9_025", "page", "1")
    // deleteTask is captured when the menu opens, so a page change while the dialog is showing
    // still deletes the image that was chosen.
    if (stateHolder.showDeleteDialog) {
        val title = stringResource(id = R.string.dcl_delete_tip_title)
        val text = stringResource(id = R.string.scan_delete_image_content)
        val dismissText = stringResource(id = R.string.scan_lib_cancel)
        val confirmText = stringResource(id = R.string.scan_delete)
        commonMessageDialog(
            {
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
                // Clearing the holder after removal closes the dialog even when deleteTask is
                // null.
                stateHolder.deleteTask?.let { model.removeImage(it) }
                stateHolder = stateHolder.copy(showDeleteDialog = false, deleteTask = null)
            },
        )
    }

    // 放弃扫描确认弹窗
    statShowed(stateHolder.showAbandonDialog, "HD9_028")
    if (stateHolder.showAbandonDialog) {
        // This event is sent on every recomposition while the dialog is visible, not once per
        // showing.
        EventTracker.onEventWithParams("HD9_082", "from", "scan")
        val abandonText = stringResource(id = R.string.scan_lib_abandon)
        val continueText = stringResource(id = R.string.scan_lib_continue_edit)
        commonMessageDialog(
            {
                stateHolder = stateHolder.copy(showAbandonDialog = false)
            },
            "",
            "是否放弃扫描图片？返回后将丢失\n本次扫描的图片",
            abandonText,
            continueText,
            {
                // The dismiss-side button is labelled "abandon" here, so it removes the task and
                // navigates back; the confirm-side button keeps editing.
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
    if (uiState.isExportingPdf) {
        commonLoadingDialog(
            text = stringResource(id = R.string.scan_export_pdf_loading),
            properties = DialogProperties(
                dismissOnBackPress = false, dismissOnClickOutside = false
            ),
        )
    }

    if (uiState.isProcessing) {
        commonLoadingDialog(
            text = stringResource(id = R.string.doc_trans_processing),
            properties = DialogProperties(
                dismissOnBackPress = false, dismissOnClickOutside = false
            ),
        )
    }

    // 目标页变化时翻到对应页
    LaunchedEffect(uiState.targetPage) {
        launch {
            uiState.targetPage?.let { pagerState.scrollToPage(it) }
        }
    }

    lifecycleEffect(
        TAG,
        onResume = {
            model.refresh()
            statusBarMode(true)
        },
    )

    // 标题栏更多菜单
    if (stateHolder.showMoreMenu) {
        val pageCount = pagerState.pageCount
        val menuItems = buildImageSettingMenuItems(
            pageCount,
            {
                // The page is read when the menu item is tapped. If there is no image at that
                // page, the menu just closes without showing the delete dialog.
                val currentPage = pagerState.currentPage
                val task = uiState.images.getOrNull(currentPage)
                stateHolder = if (task != null) {
                    stateHolder.copy(showDeleteDialog = true, deleteTask = task, showMoreMenu = false)
                } else {
                    stateHolder.copy(showMoreMenu = false)
                }
                EventTracker.onEvent("HD9_020")
            },
            {
                EventTracker.onEvent("HD9_082")
                navigateToSort(uiState.taskId)
            },
            {
                EventTracker.onEvent("HD9_083")
                feedback()
            }
        )
        TitleMoreView(statusBarHeight, menuItems) {
            stateHolder = stateHolder.copy(showMoreMenu = false)
        }
    }

    // Called with true on every composition; how often this is reported depends on statShowed.
    statShowed(true, "HD9_019")
}
