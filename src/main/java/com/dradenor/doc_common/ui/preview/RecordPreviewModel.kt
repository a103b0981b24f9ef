/*
 * Backs a preview screen for one stored scan record: it loads the record's images from the scan
 * database into a single PreviewUiState flow and offers actions that change that record. Each
 * action reads the current state, launches a coroutine in viewModelScope, writes results back with
 * update, and runs caller callbacks on the main thread. Boolean flags in the state for delete,
 * export, share and album saving act as guards, so a second call while a flag is set returns at
 * once. Deletions and refreshes can set ConvertTaskHolder.ready after the images change, and
 * instances are built through provideFactory.
 */
package com.dradenor.doc_common.ui.preview

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.net.NetClient
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertDownload
import com.dradenor.doc_common.data.ConvertResult
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.pdf.DocPdfGenerator
import com.dradenor.doc_common.pdf.PdfExportOptions
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTaskManager
import download.DownloadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import toast.ToastUtils

/**
 * recordId selects the scan record that every database call here uses. selectedImageId, when set,
 * preselects the matching image on the first load only.
 */
class RecordPreviewModel(
    val recordId: String,
    val selectedImageId: String?
) : ViewModel() {

    /**
     * Holds one immutable snapshot of the screen. Every change goes through copy inside
     * _uiState.update, so coroutines writing different fields at the same time do not overwrite
     * each other. type holds the record entity's type and sets the append limit, and convertId
     * holds the entity's tag.
     */
    data class PreviewUiState(
        val name: String = "",
        val pageState: ConvertResult = ConvertResult.Idle(),
        val selectImages: List<ImageBean> = emptyList(),
        val showShareWaitingDialog: Boolean = false,
        val showImageWaitingDialog: Boolean = false,
        val showExportDialog: Boolean = false,
        val showExportLoading: Boolean = false,
        val showDeleteLoading: Boolean = false,
        val type: Int = 0,
        val convertId: String = "",
        val type2: Int = 0
    )

    private val _uiState = MutableStateFlow(PreviewUiState())
    val uiStateFlow: MutableStateFlow<PreviewUiState> get() = _uiState

    /**
     * Loading starts at construction, so the state stays Idle until the IO coroutine finishes.
     */
    init {
        loadRecord()
    }

    private fun loadRecord(isRefresh: Boolean = false) {
        // A first load resets pageState to Idle. A refresh keeps the current list, so the screen
        // does not flash and the equality check below has something to compare against.
        if (!isRefresh) {
            _uiState.update { it.copy(pageState = ConvertResult.Idle()) }
        }
        viewModelScope.launch(Dispatchers.IO) {
            val record = ZybDocCommon.database.scanDao().query(recordId)
            if (record == null) {
                // A missing record ends the load with an Error state, and name and type keep their
                // previous values.
                _uiState.update { it.copy(pageState = ConvertResult.Error("没有找到该数据")) }
                return@launch
            }
            _uiState.update { it.copy(convertId = record.entity.tag) }
            // Images are rebuilt from the database rows and sorted by their stored index, so
            // display order does not depend on query order.
            val imageList = record.images.map {
                ImageBean(
                    it.imageId,
                    it.originalPath,
                    it.correctPath,
                    it.filterPath,
                    it.uCrop,
                    it.iCrop,
                    it.rotateAngle,
                    it.imageIndex
                )
            }.sortedBy { it.index }
            // The comparison can only succeed when the previous pageState is Success, and a first
            // load has just reset it to Idle, so a match is possible only on refresh. The lists
            // match when the names are equal and every position has the same imageId, index and
            // resolved path. For example, if one image's resolvePath changes, the lists differ and
            // the new state is emitted.
            val oldState = _uiState.value
            // Skip the update when the same images are already shown
            val equalList = oldState.name == record.entity.name &&
                (oldState.pageState as? ConvertResult.Success)?.list?.let { oldList ->
                    imageList.isNotEmpty() &&
                        oldList.size == imageList.size &&
                        oldList.indices.all { i ->
                            oldList[i].imageId == imageList[i].imageId &&
                                oldList[i].index == imageList[i].index &&
                                oldList[i].resolvePath() == imageList[i].resolvePath()
                        }
                } == true
            if (equalList) {
                return@launch
            }
            // An empty record shows the Empty state rather than an empty Success list. The
            // equality check never matches an empty list, so this branch always runs for one.
            if (imageList.isEmpty()) {
                _uiState.update {
                    it.copy(
                        pageState = ConvertResult.Empty(),
                        name = record.entity.name,
                        type = record.entity.type
                    )
                }
            } else {
                // On refresh the selection is left as it is and ConvertTaskHolder.ready is set. On
                // a first load, the image whose id equals selectedImageId becomes the only
                // selection, and an id that matches nothing leaves the selection unchanged.
                if (isRefresh) {
                    ConvertTaskHolder.ready = true
                } else if (selectedImageId != null) {
                    val selectImage = imageList.filter { it.imageId == selectedImageId }
                    if (selectImage.isNotEmpty()) {
                        _uiState.update { it.copy(selectImages = listOf(selectImage[0])) }
                    }
                }
                _uiState.update {
                    it.copy(
                        pageState = ConvertResult.Success(imageList),
                        name = record.entity.name,
                        type = record.entity.type
                    )
                }
            }
        }
    }

    fun refresh() {
        loadRecord(true)
    }

    fun setSelectImages(list: List<ImageBean>) {
        _uiState.update { it.copy(selectImages = list) }
    }

    fun appendImage(completed: () -> Unit) {
        // The limit is 100 images when the record type is 0 and 30 for any other type. For
        // example, a type 1 record already showing 30 images gets a toast and no task. The check
        // applies only while pageState is Success, so an Idle, Empty or Error record is never
        // blocked.
        val count = if (_uiState.value.type == 0) 100 else 30
        val pageState = _uiState.value.pageState
        if (pageState is ConvertResult.Success && pageState.list.size >= count) {
            ToastUtils.showToast("最多只能添加${count}张图片")
            return
        }
        // The scan task is fetched or created before the image queue is bound to it. completed
        // runs on the main thread only after both steps.
        viewModelScope.launch(Dispatchers.IO) {
            ScanTaskManager.getOrCreateTask(recordId)
            ImageTaskQueue.bindToScanTask(recordId, true)
            withContext(Dispatchers.Main) {
                completed()
            }
        }
    }

    fun bindTask(convertType: ConvertType, completed: (ConvertTask?) -> Unit) {
        viewModelScope.launch {
            // Reads the record again instead of using the UI state, so the task gets the
            // database's current images in query order, not sorted by index. If the record no
            // longer exists, the coroutine returns and completed is never called.
            val record = ZybDocCommon.database.scanDao().query(recordId) ?: return@launch
            val imageList = record.images.map {
                ImageBean(
                    it.imageId,
                    it.originalPath,
                    it.correctPath,
                    it.filterPath,
                    it.uCrop,
                    it.iCrop,
                    it.rotateAngle,
                    it.imageIndex
                )
            }
            // When the record's stored type equals the requested conversion type, the task is
            // created keyed by recordId. Otherwise it is created from the entity's scanId with
            // state UNKNOWN.
            val task = if (record.entity.type == convertType.type) {
                ConvertTaskHolder.createTaskWithId(
                    convertType,
                    recordId,
                    record.entity.name,
                    imageList,
                    record.entity.tag
                )
            } else {
                ConvertTaskHolder.createTaskWithState(
                    convertType,
                    record.entity.scanId,
                    record.entity.name,
                    imageList,
                    null,
                    record.entity.tag,
                    true,
                    ConvertState.UNKNOWN
                )
            }
            withContext(Dispatchers.Main) {
                completed(task)
            }
        }
    }

    fun deleteImages(selectImages: List<ImageBean>, completed: () -> Unit) {
        // showDeleteLoading rejects a second delete while one is running.
        if (uiStateFlow.value.showDeleteLoading) return
        _uiState.update { it.copy(showDeleteLoading = true) }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val task = ScanTaskManager.getTaskByScanId(recordId)
                // For each image, any matching image task in the record's scan task is marked
                // ready before the image row and its three files are removed.
                selectImages.forEach { image ->
                    task?.recordTasks?.map { imageTask ->
                        if (imageTask.imageId == image.imageId) {
                            imageTask.isReady = true
                        }
                    }
                    ZybDocCommon.database.imageDao().deleteById(image.imageId)
                    DocCacheManager.deleteFile(image.sourcePath)
                    DocCacheManager.deleteFile(image.correctPath)
                    DocCacheManager.deleteFile(image.advancedPath)
                }
                val scanDao = ZybDocCommon.database.scanDao()
                // The record is queried after all deletions, so its images hold only what remains.
                scanDao.query(recordId)?.let { scanRecord ->
                    val entity = scanRecord.entity
                    val updatedList = scanRecord.images.map {
                        ImageBean(
                            it.imageId,
                            it.originalPath,
                            it.correctPath,
                            it.filterPath,
                            it.uCrop,
                            it.iCrop,
                            it.rotateAngle,
                            it.imageIndex
                        )
                    }
                    // When no images remain, the whole scan entity is deleted, yet pageState still
                    // becomes Success with an empty list.
                    if (scanRecord.images.isEmpty()) {
                        scanDao.delete(entity)
                    } else {
                        // imageNum and the cover follow the remaining images. The cover is taken
                        // from the first remaining image in query order, which is not sorted by
                        // index as loadRecord's list is.
                        entity.imageNum = scanRecord.images.size
                        entity.cover = updatedList[0].resolvePath()
                        scanDao.update(entity)
                    }
                    ConvertTaskHolder.ready = true
                    _uiState.update {
                        it.copy(
                            pageState = ConvertResult.Success(updatedList),
                            selectImages = emptyList(),
                            showDeleteLoading = false
                        )
                    }
                }
            } finally {
                // Runs even if a delete throws, so the caller is always told it finished and the
                // loading flag is always cleared. completed is called on the main thread.
                _uiState.update { it.copy(showDeleteLoading = false) }
                withContext(Dispatchers.Main) {
                    completed()
                }
            }
        }
    }

    /**
     * The recordId parameter shadows the property, so the record renamed is the one passed in. An
     * empty name is ignored, and an empty id changes only the shown name without touching the
     * database. With a non-empty id, the name in state changes only after the row is found and
     * updated.
     */
    fun rename(recordId: String, newName: String) {
        if (newName.isEmpty()) return
        if (recordId.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val scanDao = ZybDocCommon.database.scanDao()
                val record = scanDao.query(recordId)
                if (record != null) {
                    record.entity.name = newName
                    scanDao.update(record.entity)
                    _uiState.update { it.copy(name = newName) }
                }
            }
        } else {
            _uiState.update { it.copy(name = newName) }
        }
    }

    fun setShowExportDialog(show: Boolean) {
        _uiState.update { it.copy(showExportDialog = show) }
    }

    fun exportPDF(
        name: String,
        images: List<ImageBean>,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // showExportLoading blocks a second export. The finally block clears it once imageToPDF
        // returns, which is after onSuccess or onFailure has run on the main thread, and also when
        // imageToPDF throws.
        if (_uiState.value.showExportLoading) return
        _uiState.update { it.copy(showExportLoading = true) }
        viewModelScope.launch {
            try {
                imageToPDF(name, images, onSuccess, onFailure)
            } finally {
                _uiState.update { it.copy(showExportLoading = false) }
            }
        }
    }

    fun shareImages(context: Context, images: List<ImageBean>, shareType: ShareType) {
        // The waiting flag rejects repeat calls while it is true. Nothing in this class sets it
        // back to false, and the model itself is passed to shareImagesTask.
        if (uiStateFlow.value.showShareWaitingDialog) return
        _uiState.update { it.copy(showShareWaitingDialog = true) }
        viewModelScope.launch {
            shareImagesTask(images, context, shareType, this@RecordPreviewModel)
        }
    }

    fun saveToAlbum(images: List<ImageBean>) {
        // Uses the same guard pattern as shareImages, with showImageWaitingDialog, and the model
        // is passed to saveToAlbumTask.
        if (uiStateFlow.value.showImageWaitingDialog) return
        _uiState.update { it.copy(showImageWaitingDialog = true) }
        viewModelScope.launch {
            saveToAlbumTask(images, this@RecordPreviewModel)
        }
    }

    fun systemShareDoc(context: Context, path: String) {
        // There is no guard flag here, so each call launches its own share.
        viewModelScope.launch {
            systemShareDocTask(context, path)
        }
    }

    private suspend fun download(
        name: String,
        size: Long,
        fileType: String,
        downloadUrl: String
    ): Result<String> = suspendCancellableCoroutine { cont ->
        val file = DownloadHelper.createFile(name, size, fileType)
        if (file != null) {
            val filePath = file.absolutePath
            NetClient.getFileDownloader()?.download(filePath, downloadUrl, DownloadCallback(cont, filePath))
        } else {
            cont.resume(Result.failure(Exception("create doc file error")), null)
        }
    }

    private suspend fun getDocInfo(docId: String): Result<DxappDocconvertDownload> {
        if (docId.isEmpty()) {
            return Result.failure(Exception("docId is empty"))
        }
        return DocNet.request(DxappDocconvertDownload.Input.buildInput(docId))
    }

    private suspend fun downloadTimeout(docId: String): Result<String> {
        val docInfo = getDocInfo(docId)
        val data = docInfo.getOrNull()
            ?: return Result.failure(Exception("unknown error"))
        return try {
            withTimeout(5 * 60 * 1000L) {
                download(data.fileName, data.fileSizeBytes, data.fileType, data.downloadLink)
            }
        } catch (_: TimeoutCancellationException) {
            Result.failure(Exception("unknown error"))
        }
    }

    private suspend fun imageToPDF(
        name: String,
        images: List<ImageBean>,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // A null file from createFile leaves result null, which reaches onFailure just as a failed
        // generate does. Each image contributes the path from its resolvePath, in the order of the
        // given list.
        val file = DownloadHelper.createFile(name, 0L, "pdf")
        val paths = images.map { imageBean -> imageBean.resolvePath() }
        val result = file?.let {
            DocPdfGenerator.generate(
                paths,
                it,
                PdfExportOptions.Default
            )
        }
        // Both callbacks run on the main thread, whatever context generate finished on.
        withContext(Dispatchers.Main) {
            val path = result?.getOrNull()
            if (path != null) {
                onSuccess(path)
            } else {
                onFailure("生成PDF失败")
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always returns a RecordPreviewModel, so it must only
         * be used for that class. selectedImageId defaults to null, which means no image is
         * preselected.
         */
        fun provideFactory(recordId: String, selectedImageId: String? = null): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return RecordPreviewModel(recordId, selectedImageId) as T
                }
            }
        }
    }
}
