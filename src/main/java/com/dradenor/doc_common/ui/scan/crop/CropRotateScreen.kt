/*
 * Runs a combined crop-and-rotate editor for one image task. The view model's UI state seeds a
 * local CropRotateViewState, and the crop view and bottom buttons edit only that local copy.
 * Confirm writes the angle and selection back through the task's cropAndRotate and then navigates
 * back. The selection lives in one of two strings: filterMode for a manual or full-image
 * rectangle, and aiCrop for an auto-detected one, with "none" marking whichever slot is unused.
 */
package com.dradenor.doc_common.ui.scan.crop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.crop.AndroidCropView
import com.dradenor.doc_common.ui.crop.BottomFunctionArea
import com.dradenor.doc_common.ui.crop.ImageCropTitle
import com.dradenor.doc_common.util.StatShowed

import tracking.EventTracker

/**
 * 图片裁剪 + 旋转二合一页：
 * - 上方：AndroidCropView（展示 + 接收选区变更）
 * - 底部：BottomFunctionArea（旋转、重置、自动选区、完成）
 *
 * stat：HTT_016 页面展示
 */

@Composable
fun CropRotateScreen(
    model: CropViewModel,
    statusBarHeight: Int,
    navigateToBack: () -> Unit = {},
    statusBarMode: (Boolean) -> Unit = {}
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Keyed on uiState, so each new UI state rebuilds the local state and drops unconfirmed edits.
    // With AI enabled, a missing cropRect becomes "none", which hands control to aiCrop; otherwise
    // a missing or "none" cropRect becomes "all".
    var cropRotateViewState by remember(uiState) {
        val task = uiState.imageTask
        val originPath = task?.originPath ?: ""
        val rotateAngle = task?.rotateAngle ?: 0f
        mutableStateOf(
            when {
                uiState.aiEnable -> CropRotateViewState(
                    originPath = originPath,
                    rotateAngle = rotateAngle,
                    filterMode = task?.cropRect ?: "none",
                    aiCrop = uiState.aiCrop,
                    defaultCrop = uiState.defaultCrop
                )
                else -> CropRotateViewState(
                    originPath = originPath,
                    rotateAngle = rotateAngle,
                    filterMode = task?.cropRect?.takeIf { it != "none" } ?: "all",
                    aiCrop = uiState.defaultCrop
                )
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFFF2F5F7)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ImageCropTitle(
            statusBarHeight,
            stringResource(id = R.string.dcl_image_edit),
            navigateToBack = {
                EventTracker.track("HTT_017", "from", "imageEdit")
                navigateToBack()
            },
        )

        // 主内容区：撑满中间剩余空间
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // A null task yields an empty path, which hides the crop view and disables the
            // buttons.
            if (cropRotateViewState.originPath.isNotEmpty()) {
                // Drags go to the slot that resolveSelectedMode reads first. Editing aiCrop makes
                // it differ from defaultCrop, which turns the auto-select indicator off.
                AndroidCropView(
                    imagePath = cropRotateViewState.originPath,
                    rotate = cropRotateViewState.rotateAngle,
                    rect = resolveSelectedMode(cropRotateViewState),
                    onCropChange = { rect ->
                        if (cropRotateViewState.filterMode != "none")
                            cropRotateViewState = cropRotateViewState.copy(filterMode = rect)
                        else cropRotateViewState = cropRotateViewState.copy(aiCrop = rect)
                    },
                    onCropEnd = {
                        EventTracker.track("HTT_018", "from", "imageEdit")
                    }
                )
            }

        }

        // 底部功能区
        BottomFunctionArea(
            enable = cropRotateViewState.originPath.isNotEmpty(),
            aiEnable = uiState.aiEnable,
            isSelectAll = isAllMode(cropRotateViewState),
            isSelectAuto = isSubmittable(uiState, cropRotateViewState),
            confirmText = stringResource(id = R.string.dcl_completed),
            rotate = {
                val next = (cropRotateViewState.rotateAngle - 90f) % 360f
                cropRotateViewState = cropRotateViewState.copy(rotateAngle = next)
                EventTracker.track("HTT_019", "from", "imageEdit")
            },
            selectAll = {
                cropRotateViewState = cropRotateViewState.copy(
                    filterMode = "all",
                    aiCrop = "none",
                    defaultCrop = "none"
                )
                EventTracker.track("HTT_020", "from", "imageEdit")
            },
            autoSelect = {
                model.autoSelect(cropRotateViewState.originPath) {
                    // Filling both AI slots with the same result, and setting filterMode to
                    // "none", is exactly what isSubmittable checks for.
                    cropRotateViewState = cropRotateViewState.copy(
                        filterMode = "none",
                        aiCrop = it,
                        defaultCrop = it
                    )
                }
                EventTracker.track("HTT_021", "from", "imageEdit")
            },
            confirm = confirm@{
                // The rotate button subtracts 90 and applies % 360, which keeps the sign, so the
                // angle runs 0, -90, -180, -270, then -0. Applying % 360 again here leaves these
                // values unchanged.
                val angle = cropRotateViewState.rotateAngle
                val rect = cropRotateViewState.filterMode
                val aiRect = cropRotateViewState.aiCrop
                // With no task, nothing is applied, but the screen still navigates back and tracks
                // the event.
                uiState.imageTask?.cropAndRotate(
                    angle % 360,
                    rect,
                    autoCrop = aiRect
                )
                navigateToBack()
                EventTracker.track("HTT_022", "from", "imageEdit")
            }
        )
    }

    // Keyed on Unit, so refresh and the status-bar switch run once on entering composition rather
    // than on each recomposition.
    DisposableEffect(Unit) {
        model.refresh()
        statusBarMode(true)
        onDispose { }
    }
    StatShowed(true, "HTT_016", "from", "imageEdit")
}

private fun isAllMode(viewState: CropRotateViewState) = viewState.filterMode == "all"

/**
 * True only for an untouched auto result. For example, after auto-select returns R, aiCrop and
 * defaultCrop are both R; one drag changes aiCrop and this becomes false.
 */
private fun isSubmittable(
    uiState: CropViewModel.CropUiState,
    viewState: CropRotateViewState
) = uiState.aiEnable
        && viewState.aiCrop != "none"
        && viewState.aiCrop == viewState.defaultCrop

/**
 * Picks the rectangle for the crop view: filterMode unless it is "none", then aiCrop, and the full
 * image "all" when both are "none".
 */
private fun resolveSelectedMode(viewState: CropRotateViewState): String {
    if (viewState.filterMode != "none") return viewState.filterMode
    if (viewState.aiCrop != "none") return viewState.aiCrop
    return "all"
}
