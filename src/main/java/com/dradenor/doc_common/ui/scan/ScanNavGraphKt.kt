/*
 * Builds the scan image list screen. It gets an ImageViewModel for scanId and scanEditImageId and
 * wraps the caller's callbacks into back, add, edit and export handlers. It then hands these, with
 * the remaining callbacks, to ImageListRoute. Adding is capped at 30 images. Edit and export start
 * activities from the current context.
 */
package com.dradenor.doc_common.ui.scan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.ui.scan.crop.CropActivity
import com.dradenor.doc_common.ui.scan.export.ExportActivity
import com.dradenor.doc_common.ui.scan.scan.ImageListRoute
import com.dradenor.doc_common.ui.scan.scan.ImageViewModel
import toast.ToastUtils

@Composable
fun ScanNavGraph(
    statusBarHeight: Int,
    statusBarMode: (Boolean) -> Unit,
    scanId: String = "",
    scanEditImageId: String? = null,
    onBack: () -> Unit,
    openCamera: () -> Unit,
    navigateToSort: (String) -> Unit,
    feedback: () -> Unit = ScanNavGraphEmptyAction,
    navigateToWipe: (String, String) -> Unit,
    fromCamera: Boolean
) {
    val context = LocalContext.current
    // Recomputed only when scanId or scanEditImageId changes; the current context must be a
    // ViewModelStoreOwner or the cast throws.
    val viewModel: ImageViewModel = remember(scanId, scanEditImageId) {
        ViewModelProvider(context as ViewModelStoreOwner, ImageViewModel.provideFactory(scanId, scanEditImageId))[ImageViewModel::class.java]
    }
    // onBack 封装：从相机进入且参数为 false 时，先重新打开相机
    val handleBack = remember<(Boolean) -> Unit>(fromCamera, openCamera, onBack) {
        {
            if (!it && fromCamera) {
                openCamera()
            }
            // onBack runs in every case: handleBack(true) only goes back, while handleBack(false)
            // with fromCamera true opens the camera first.
            onBack()
        }
    }
    // onAdd 回调
    val handleAdd = {
        val imageCount = viewModel.uiState.value.images.size
        if (imageCount >= 30) {
            // The count is read from the state at click time, so 29 images still open the camera
            // but 30 or more only show this toast.
            ToastUtils.show("最多支持30张图片")
        } else {
            // 清空追加队列并绑定当前 scanId
            ImageTaskQueue.clearAppending()
            // The queue is cleared and bound before openCamera, so it is prepared before the
            // camera starts.
            ImageTaskQueue.bindToScanTask(scanId, false)
            openCamera()
        }
    }
    // 编辑图片
    val handleEdit: (id: Int) -> Unit = { id ->
        CropActivity.createIntent(context, scanId = scanId, pageIndex = id).let(context::startActivity)
    }
    // 导出
    val handleExport: (rootScanId: String) -> Unit = { rootScanId ->
        ExportActivity.createIntent(context, rootScanId, true).let(context::startActivity)
    }

    // navigateToSort, navigateToWipe, statusBarMode and feedback pass straight through, while
    // back, add, edit and export use the wrappers above.
    ImageListRoute(
        viewModel = viewModel,
        statusBarHeight = statusBarHeight,
        onBack = handleBack,
        onAdd = handleAdd,
        onEdit = handleEdit,
        navigateToSort = navigateToSort,
        onExport = handleExport,
        navigateToWipe = navigateToWipe,
        statusBarMode = statusBarMode,
        feedback = feedback
    )
}
