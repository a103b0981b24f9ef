/*
 * Builds a Compose screen for adjusting the crop and rotation of one or more captured images
 * before moving on to conversion. ImageCropScreen reads uiState from the CropViewModel and shows
 * each image in a horizontal pager of crop views. It tracks the bean on the current page, plus a
 * local CropBean that drives the bottom buttons' selected states. Crop edits from the pager, the
 * rotate, whole-image and auto-select actions, and the delete, back, loading and upload dialogs
 * all either change that bean or go through model calls. A few private helpers turn the
 * "none"/"all" crop strings into the rectangle to draw and the button states.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.CropBean
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.ui.crop.AndroidCropView
import com.dradenor.doc_common.ui.crop.BottomFunctionArea
import com.dradenor.doc_common.ui.crop.ImageCropTitle
import com.dradenor.doc_common.ui.theme.BackButtonBackground
import com.dradenor.doc_common.ui.theme.LoadingDialogBackground
import com.dradenor.doc_common.ui.widget.ConvertLoadingDialog
import com.dradenor.doc_common.ui.widget.RotatingComposeView
import com.dradenor.doc_common.ui.widget.TurnPageButtons
import com.dradenor.doc_common.ui.widget.loadingDialogContent
import com.dradenor.doc_common.util.CommonMessageDialog
import com.dradenor.doc_common.util.noRippleClickable
import kotlinx.coroutines.launch
import logging.Logger
import tracking.EventTracker

/**
 * One shared logger is used by both ImageCropScreen and PagerImageItem.
 */
private val logger: Logger = Logger.getLogger("ImageCropScreen")

/**
 * Root composable for the screen. When isMany is false, the first back press opens the model's
 * discard dialog instead of leaving. statusBarMode gets true while the screen is in composition
 * and false once it leaves.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ImageCropScreen(
    model: CropViewModel,
    statusBarHeight: Int,
    isMany: Boolean,
    navigateToBack: () -> Unit = {},
    navigateToConvert: () -> Unit = {},
    statusBarMode: (Boolean) -> Unit = {}
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()

    val pagerState = rememberPagerState()

    // Recomputed when the page or uiState changes. If the page index is outside imageBeans, for
    // example when the list is empty, a placeholder bean is used so the code below always has a
    // value.
    val curImageBean by remember(pagerState.currentPage, uiState) {
        val imageBean = uiState.imageBeans.getOrNull(pagerState.currentPage) ?: ImageBean("")
        logger.d("curImageBean changed currentPage:${pagerState.currentPage} imageBean: $imageBean")
        mutableStateOf(imageBean)
    }

    val progressState by model.getProgress().observeAsState()
    // Keyed on curImageBean, so turning the page rebuilds the local crop state from that bean's
    // stored crops. Edits made on the current page then only replace fields through copy.
    var cropBean by remember(curImageBean) {
        mutableStateOf(CropBean(curImageBean.uCrop, curImageBean.aiCrop, curImageBean.originAiCrop))
    }

    var showDeleteDialog by remember { mutableStateOf(false) }
    var hasShowBackDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF2F5F7))
    ) {
        ImageCropTitle(
            statusBarHeight,
            stringResource(R.string.doc_trans_word_edit),
            {
                EventTracker.logEvent("HTT_017", "from", "camera")
                // The first back press (single shot only) asks for confirmation instead of leaving
                if (!hasShowBackDialog && !isMany) {
                    hasShowBackDialog = true
                    model.setShowBackDialog(true)
                } else {
                    navigateToBack()
                }
            },
            !uiState.showUploadDialog,
            true
        ) {
            showDeleteDialog = true
        }

        // 显示page
        HorizontalCropPager(
            pagerState,
            uiState.imageBeans
        ) { isUCrop, crop ->
            cropBean = if (isUCrop) {
                // A user crop change replaces only uCrop. aiCrop and originAiCrop keep their
                // values, so the auto-crop check can still compare them.
                cropBean.copy(uCrop = crop)
            } else {
                cropBean.copy(aiCrop = crop)
            }
        }

        TurnPageButtons(
            pagerState.currentPage,
            pagerState.pageCount.coerceAtLeast(1),
            Color(0xFF555966),
            R.drawable.scan_ic_next_page_enabled,
            R.drawable.scan_ic_pre_page_disabled
        ) { page, _ ->
            coroutineScope.launch {
                pagerState.scrollToPage(page)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 底部功能区
        BottomFunctionArea(
            curImageBean.path.length > 0,
            uiState.aiEnable,
            isCropAll(cropBean.uCrop),
            isAutoCropSelected(uiState.aiEnable, cropBean.aiCrop, cropBean.originAiCrop),
            stringResource(R.string.doc_trans_next_step),
            {
                val progress = curImageBean.liveProgress
                // Each press subtracts 90 and wraps with Kotlin's sign-keeping remainder. For
                // example, 0 becomes -90, and -90 becomes -180.
                curImageBean.setProgress((progress - 90f) % 360f)
                EventTracker.logEvent("HTT_019", "from", "camera")
            },
            {
                // Whole image is chosen by setting the user crop to "all" and clearing both auto
                // crops. The local state and the bean are changed together so the buttons and the
                // stored crop agree.
                cropBean = CropBean("all", "none", "none")
                curImageBean.updateCrop("all", "none", "none")
                EventTracker.logEvent("HTT_020", "from", "camera")
            },
            {
                // The detected crop is stored as both aiCrop and originAiCrop with uCrop "none".
                // This makes isAutoCropSelected true as long as aiEnable is set.
                model.autoSelect(curImageBean.path) { crop ->
                    cropBean = CropBean("none", crop, crop)
                    curImageBean.updateCrop("none", crop, crop)
                    EventTracker.logEvent("HTT_021", "from", "camera")
                }
            },
            {
                navigateToConvert()
                EventTracker.logEvent("HTT_022", "from", "camera")
            }
        )
    }

    // Shares the hasShowBackDialog flag with the title's back action, so the system back and the
    // on-screen back take the same path. Any press after the first one navigates away.
    BackHandler {
        if (!hasShowBackDialog && !isMany) {
            hasShowBackDialog = true
            model.setShowBackDialog(true)
        } else {
            navigateToBack()
        }
    }

    if (showDeleteDialog) {
        CommonMessageDialog(
            { showDeleteDialog = false },
            stringResource(R.string.dcl_delete_tip_title),
            stringResource(R.string.doc_trans_delete_image_content),
            stringResource(R.string.doc_trans_cancel),
            stringResource(R.string.doc_trans_delete),
            { showDeleteDialog = false },
            {
                // Page count is read before calling the model so the check below uses the count as
                // it was when the dialog was confirmed.
                val pageCount = pagerState.pageCount
                model.updateProgress(pagerState.currentPage)
                // Deleting the last remaining image leaves nothing to crop
                if (pageCount == 1) {
                    navigateToBack()
                }
                showDeleteDialog = false
            }
        )
    }

    if (uiState.showBackDialog) {
        EventTracker.logEvent("HD9_082", "from", model.getExportSuffix())
        // The first callback does nothing here, while the delete dialog uses its first callback to
        // close.
        CommonMessageDialog(
            { },
            "",
            "退出后已拍摄照片无法恢复，是否放弃保存已拍摄的图片",
            "放弃并返回",
            "继续编辑",
            {
                EventTracker.logEvent("HD9_083", "from", model.getExportSuffix(), "btn", "0")
                model.setShowBackDialog(false)
                navigateToBack()
                EventTracker.logAction("HD9_029")
            },
            {
                EventTracker.logEvent("HD9_083", "from", model.getExportSuffix(), "btn", "1")
                model.setShowBackDialog(false)
                EventTracker.logAction("HD9_030")
            }
        )
    }

    if (uiState.showLoadingDialog) {
        EventTracker.logEvent("HTT_056", "from", "camera")
        ConvertLoadingDialog(stringResource(R.string.doc_trans_processing))
    }
    if (uiState.showUploadDialog) {
        // Falls back to 0 until the progress LiveData has emitted a value.
        UploadImageLoadingDialog(progressState ?: 0, statusBarHeight, navigateToBack)
    }

    // Keyed on Unit, so it runs once when the screen enters composition, and onDispose restores
    // the status bar mode when it leaves.
    DisposableEffect(Unit) {
        statusBarMode(true)
        onDispose {
            statusBarMode(false)
        }
    }
}

/**
 * Must be called inside a Column because weight(1f) gives the pager all height left over after the
 * title, page buttons and bottom area.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ColumnScope.HorizontalCropPager(
    pagerState: PagerState,
    imageBeans: List<ImageBean>,
    onCropChange: (Boolean, String) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .graphicsLayer { }
    ) {
        // count is the list size, so every page index passed to the content lambda is a valid
        // index into imageBeans.
        HorizontalPager(
            count = imageBeans.size,
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
            contentPadding = PaddingValues(horizontal = 0.dp)
        ) { page ->
            // 显示page
            PagerImageItem(imageBeans[page], onCropChange)
        }
    }
}

/**
 * Shows one image in a crop view. It redraws when the bean's observed rotation changes and reports
 * each crop edit as (isUserCrop, crop) through onCropChange.
 */
@Composable
fun PagerImageItem(
    imageBean: ImageBean,
    onCropChange: (Boolean, String) -> Unit
) {
    val cropPath = imageBean.path
    val rotation by imageBean.observeLiveData()

    // A bean with an empty path draws nothing.
    if (cropPath.length > 0) {
        Box(modifier = Modifier.fillMaxSize()) {
            AndroidCropView(
                cropPath,
                rotation,
                pickCropRect(imageBean.uCrop, imageBean.aiCrop),
                { crop ->
                    // A user crop, once set, takes precedence over the automatic one
                    if (imageBean.uCrop != "none") {
                        // This branch reports true, which makes the screen copy the crop into
                        // cropBean.uCrop.
                        imageBean.updateCrop(crop)
                        onCropChange(true, crop)
                    } else {
                        imageBean.updateCrop(aiCrop = crop)
                        // Only aiCrop changes here. Once it differs from originAiCrop, the
                        // auto-select button stops showing as selected.
                        onCropChange(false, crop)
                    }
                }
            ) {
                logger.log("UPDATE_AI_CROP")
                EventTracker.logEvent("HTT_018", "from", "camera")
            }
        }
    }
}

/**
 * Full-screen overlay shown while images upload. It has its own back button, placed below the
 * status bar, and a centred spinner with the percentage.
 */
@Composable
fun UploadImageLoadingDialog(
    percent: Int = 0, statusBarHeight: Int = 24,
    navigateToBack: () -> Unit = {},
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable { }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp + statusBarHeight.dp)
                .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(BackButtonBackground, RoundedCornerShape(8.dp))
                    .align(Alignment.CenterStart)
                    .noRippleClickable { navigateToBack() }
            ) {
                Image(
                    painter = painterResource(R.drawable.dcl_ic_crop_back),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        Box(
            modifier = Modifier
                .background(LoadingDialogBackground, RoundedCornerShape(8.dp))
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 16.dp)
                .align(Alignment.Center)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                RotatingComposeView(
                    Modifier
                        .width(44.dp)
                        .height(44.dp),
                    loadingDialogContent,
                    900
                )
                Text(
                    text = stringResource(R.string.doc_trans_uploading_with_percent, "$percent%"),
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

/**
 * True only when auto crop is available, a crop was detected, and it has not been edited since.
 * For example, aiEnable true with aiCrop "r" and originAiCrop "r" gives true. If a drag changes
 * aiCrop to "s", the result becomes false.
 */
private fun isAutoCropSelected(autoCropAvailable: Boolean, aiCrop: String, originAiCrop: String): Boolean {
    return autoCropAvailable && aiCrop != "none" && aiCrop == originAiCrop
}

// The user crop wins over the automatic crop; without either the whole image is used
private fun pickCropRect(uCrop: String, aiCrop: String): String {
    // Example: uCrop "none" with aiCrop "r" returns "r", and both "none" returns "all".
    if (uCrop != "none") {
        return uCrop
    }
    if (aiCrop != "none") {
        return aiCrop
    }
    return "all"
}

/**
 * True only for the exact "all" value set by the whole-image action. A "none" value or any drawn
 * rectangle gives false.
 */
private fun isCropAll(uCrop: String): Boolean {
    return uCrop == "all"
}
