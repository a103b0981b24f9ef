/*
 * Backs a screen that lists the images of one scan task, edits them and finishes or exports the
 * scan. refresh loads the task through ScanTaskManager into a single ImageUiState flow.
 * removeImage, updateClearWriting and updateClearWatermark change that task, and its database row
 * too in the case of the two update methods. completed and imagesToWord both process every valid
 * image, wait for ImageTaskQueue to go idle, and then hand results on. completed rebuilds the task
 * and requests tags. imagesToWord starts a document conversion. showScanWaitingDialog doubles as a
 * busy flag, so a second completed or imagesToWord call is ignored while one is running.
 */
package com.dradenor.doc_common.ui.scan.scan

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.model.net.v1.ImageTags
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTask
import com.dradenor.doc_common.task.ScanTaskManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import toast.ToastUtils
import tracking.EventTracker

class ImageViewModel(private val scanId: String, val currentImageId: String?) :
    ViewModel() {

    private val logger = Logger.getLogger("ImageViewModel")

    init {
        logger.i("ImageViewModel init")
    }

    /**
     * Only the first getScanTask call computes isRecord. Later loads keep the value already in the
     * UI state, so a refresh cannot turn it back on after it was cleared.
     */
    private var firstLoad = true

    companion object {
        /**
         * The returned factory ignores modelClass and always builds an ImageViewModel with the
         * given scanId and currentImageId.
         */
        fun provideFactory(scanId: String, currentImageId: String?): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ImageViewModel(scanId, currentImageId) as T
                }
            }
    }

    /**
     * appendIndex is the list position the UI should show, and -1 means no target. The two clear
     * flags mirror the task's 0/1 integer fields as booleans.
     */
    data class ImageUiState(
        val images: List<ImageTask>,
        val scanId: String = "",
        val name: String = "",
        val isRecord: Boolean = false,
        val showScanWaitingDialog: Boolean = false,
        val showProcessDialog: Boolean = false,
        val clearWriting: Boolean = false,
        val clearWatermark: Boolean = false,
        val appendIndex: Int = -1,
    ) {
        val hasImages: Boolean
            get() = images.isNotEmpty()
    }

    private val _uiState = MutableStateFlow(ImageUiState(images = emptyList()))
    val uiState: StateFlow<ImageUiState> = _uiState.asStateFlow()

    /**
     * Raises showProcessDialog at once, then loads on the IO dispatcher and publishes everything
     * in one update that also clears the dialog.
     */
    private fun getScanTask(scanId: String) {
        _uiState.update {
            it.copy(showProcessDialog = true)
        }
        viewModelScope.launch(Dispatchers.IO) {
            val scanTask = ScanTaskManager.getOrCreateTask(scanId)
            scanTask?.splitPdfToImages()
            // This is the size of the list before this load, read before the state is replaced. It
            // is how newly appended images are detected.
            val takeSize = uiState.value.images.size
            // While an append session is active and enabled, only the tasks being appended are
            // shown, not the whole scan.
            val images = if (ImageTaskQueue.isAppending() && ImageTaskQueue.isAppendEnabled()) {
                ImageTaskQueue.getAppendingTasks()
            } else {
                scanTask?.getValidImageTasks() ?: listOf()
            }
            val totalSize = images.size
            val name = if (scanTask?.isRecord == true) {
                scanTask.name
            } else {
                ""
            }
            // 定位到当前图片；没有时若有新追加的图片则定位到第一张新图片
            val appendIndex = images.find { it.imageId == currentImageId }?.let {
                images.indexOf(it)
            } ?: if (takeSize == 0 || totalSize <= takeSize) -1 else takeSize

            logger.i("getScanTask scanId:$scanId ${images.size} appendIndex:$appendIndex")

            val isRecord = if (firstLoad) {
                firstLoad = false
                // A task that ScanTaskManager reports as a recovery task never starts in record
                // mode.
                scanTask != null && !ScanTaskManager.isRecoveryTask(scanTask.scanId)
                        && scanTask.isRecord
            } else {
                _uiState.value.isRecord
            }
            _uiState.update {
                it.copy(
                    images = images,
                    scanId = scanId,
                    name = name,
                    isRecord = isRecord,
                    showProcessDialog = false,
                    clearWriting = scanTask?.clearWriting == 1,
                    clearWatermark = scanTask?.clearWatermark == 1,
                    appendIndex = appendIndex
                )
            }
        }
    }

    // 检测任务是否变化
    private suspend fun isTaskUpdated(scanTask: ScanTask): Boolean {
        // A scan never exported (exportStatus 0) or one with pending appended tasks always counts
        // as changed, so the database is not consulted.
        if (scanTask.exportStatus == 0
            || scanTask.appendTasks.isNotEmpty()
        ) {
            return true
        }
        val scanEntity = ZybDocCommon.database.scanDao().query(scanId)
        // If no row exists for scanId, the result is false and completed skips the rebuild.
        val taskUpdated = scanEntity != null && run {
            val sortedImages = scanEntity.images.sortedWith(ImageIndexComparator())
            // Tasks with isReady set are marked for removal, so they are left out before comparing
            // against the stored rows.
            val sortedTasks = scanTask.recordTasks.filter { !it.isReady }
                .sortedWith(ImageTaskComparator())
            // Otherwise the two sorted lists are paired by position. Any differing imageId, a task
            // flagged isUpdated, or a stateValue other than 2 counts as a change.
            if (sortedImages.size != sortedTasks.size) {
                true
            } else {
                (0 until sortedTasks.size).any { index ->
                    val task = sortedTasks[index]
                    val image = sortedImages[index]
                    task.imageId != image.imageId || task.isUpdated
                            || task.stateValue != 2
                }
            }
        }
        return taskUpdated
    }

    /**
     * Finishes the scan and invokes callback on the main thread, unless the rebuild fails, the
     * task is missing or login is declined. If the user is not logged in, it asks for login and
     * re-runs itself with the same arguments.
     */
    fun completed(
        context: Context,
        applyToAll: Boolean,
        filterMode: Int,
        isClearWriting: Boolean,
        isClearWatermark: Boolean,
        callback: () -> Unit
    ) {
        // Re-entry guard. The flag is cleared on every exit path below, or later calls would be
        // ignored forever.
        if (_uiState.value.showScanWaitingDialog) {
            return
        }
        _uiState.update {
            it.copy(showScanWaitingDialog = true)
        }
        val isLogin = ZybDocCommon.provider.isLoggedIn()
        if (isLogin) {
            // If the task is missing, this clears showScanWaitingDialog and returns.
            val scanTask = ScanTaskManager.getTaskByScanId(scanId) ?: run {
                _uiState.update {
                    it.copy(showScanWaitingDialog = false)
                }
                return
            }
            viewModelScope.launch(Dispatchers.Default) {
                logger.i("applyToAll: $applyToAll filterMode:$filterMode  isClearWriting:$isClearWriting isClearWatermark:$isClearWatermark")
                // Each task's processing job is joined before the next one starts, so images are
                // processed one at a time. Only applyToAll passes filterMode.
                if (applyToAll) {
                    scanTask.getValidImageTasks().forEach { task ->
                        val process = task.process(
                            cropEnable = isClearWriting,
                            autoEnable = isClearWatermark,
                            filterMode = filterMode
                        )
                        process?.join()
                        logger.i("forEach process ${task.imageId}")
                    }
                } else {
                    scanTask.getValidImageTasks().forEach { task ->
                        task.process(
                            cropEnable = isClearWriting,
                            autoEnable = isClearWatermark
                        )?.join()
                        logger.i("forEach applyWritingOp ${task.imageId}")
                    }
                }
                // Processing can still be queued after the joins, so this polls every 300 ms until
                // the queue is idle before checking for changes.
                while (ImageTaskQueue.isRunning()) {
                    logger.i("--- waiting ImageTaskQueue IDLE -- ")
                    delay(300L)
                }
                val isTaskUpdated = isTaskUpdated(scanTask)
                logger.i("--- taskUpdated： $isTaskUpdated -- ")
                // If nothing changed, the rebuild and tag request are skipped and the callback
                // runs straight away.
                if (!isTaskUpdated) {
                    _uiState.update {
                        it.copy(showScanWaitingDialog = false)
                    }
                    return@launch withContext(Dispatchers.Main) {
                        callback()
                    }
                }
                // The cast requires recordTasks to be a MutableList at runtime. Tasks marked
                // isReady are destroyed and dropped before the task is marked successful.
                val it = (scanTask.recordTasks as MutableList<ImageTask>).iterator()
                while (it.hasNext()) {
                    val task = it.next()
                    if (task.isReady) {
                        task.destroy()
                        it.remove()
                    }
                }
                //-- 任务校验后 切换状态
                scanTask.markSuccess().join()
                // This snapshots each image's cache paths, display path and name by imageId before
                // recreateTask, so they can be copied onto the tasks it returns.
                val resultMap = LinkedHashMap<String, Map<String, String>>()
                val pathMap = LinkedHashMap<String, String>()
                val nameMap = LinkedHashMap<String, String>()
                scanTask.allTasks.forEach { task ->
                    resultMap[task.imageId] = task.cachePaths
                    pathMap[task.imageId] = task.displayPath
                    nameMap[task.imageId] = task.imageName
                }
                //-- 重建正式任务
                val dbScanTask = ScanTaskManager.recreateTask(scanId) ?: let {
                    _uiState.update {
                        it.copy(showScanWaitingDialog = false)
                    }
                    logger.i(" --- dbScanTask == null ---")
                    return@launch
                }
                val images = dbScanTask.getValidImageTasks()
                images.forEach { task ->
                    resultMap[task.imageId]?.forEach { (cacheId, cachePath) ->
                        task.cachePaths[cacheId] = cachePath
                    }
                    // An imageId missing from the snapshot gets an empty display path and name.
                    task.displayPath = pathMap[task.imageId] ?: ""
                    task.imageName = nameMap[task.imageId] ?: ""
                }
                logger.i("--- dbScanTask --- : $dbScanTask")
                _uiState.update {
                    it.copy(
                        images = images,
                        name = dbScanTask.name,
                        showScanWaitingDialog = false,
                        clearWriting = dbScanTask.clearWriting == 1,
                        clearWatermark = dbScanTask.clearWatermark == 1,
                    )
                }
                ConvertTaskHolder.ready = true
                val scanDao = ZybDocCommon.database.scanDao()
                val scanEntity = scanDao.queryById(scanId)
                // Tags are requested only for rows whose type is 0. Names and display paths are
                // joined with commas in list order.
                if (scanEntity != null && scanEntity.type == 0) {
                    val results = images.joinToString(separator = ",") { it.imageName }
                    val labels = images.joinToString(",") { it.displayPath }
                    val input = ImageTags.Input.buildInput(results, labels)
                    val result = DocNet.requestImageTags(input)
                    result.onSuccess {
                        val tags = it.tag
                        scanEntity.scanTag = tags
                        scanDao.update(scanEntity)
                        // Tracking is wrapped in runCatching so a tracking error cannot stop the
                        // callback below.
                        runCatching {
                            EventTracker.track("tags", "apiResult", "1")
                        }
                    }.onFailure {
                        logger.i(" --- imageTags onFailure --- ")
                        runCatching {
                            EventTracker.track("tags", "apiResult", "0")
                        }
                    }
                }
                // The callback runs only after the tag request has finished, whatever its result.
                withContext(Dispatchers.Main) {
                    callback()
                }
            }
        } else {
            // The dialog is cleared before login so the retried completed call is not stopped by
            // its own guard.
            _uiState.update {
                it.copy(showScanWaitingDialog = false)
            }
            logger.i(" --- goto login ---")
            // Without an Activity no login prompt is shown, and the callback is never invoked.
            if (context is Activity) {
                EventTracker.track("docloading", "source", "1")
                ZybDocCommon.provider.checkLogin(context) { login ->
                    logger.i(" --- login result $login ---")
                    // A declined login ends the flow silently.
                    if (login) {
                        completed(
                            context,
                            applyToAll,
                            filterMode,
                            isClearWriting,
                            isClearWatermark,
                            callback = callback
                        )
                    }
                }
                logger.i(" --- context is activity ---")
            }
        }
    }

    /**
     * Does nothing if no task is registered for scanId. Otherwise the task is destroyed and the
     * image queue is detached from it.
     */
    fun removeScanTask() {
        val scanTask = ScanTaskManager.getTaskByScanId(scanId)
        if (scanTask != null) {
            ScanTaskManager.destroyTask(scanTask)
            ImageTaskQueue.unbindScanTask()
        }
    }

    fun refresh() {
        logger.i("refresh scanId:$scanId")
        getScanTask(scanId)
    }

    /**
     * Images that are not appended ones are only marked isReady. completed later destroys and
     * removes them. Appended images are removed from the task at once.
     */
    fun removeImage(imageTask: ImageTask) {
        logger.i("start removeImage isRemoved: ${imageTask.isReady}")
        viewModelScope.launch {
            val scanTask = ScanTaskManager.getTaskByScanId(scanId) ?: return@launch
            val isRecordImageTask = scanTask.appendTasks.contains(imageTask)
            logger.i("removeImage isRecordImageTask: ${!isRecordImageTask}")
            if (!isRecordImageTask) {
                imageTask.isReady = true
            } else {
                scanTask.removeImages(arrayOf(imageTask))
            }
            // The list is rebuilt with the same append-session rule as getScanTask.
            val images = if (ImageTaskQueue.isAppending()
                && ImageTaskQueue.isAppendEnabled()
            ) {
                ImageTaskQueue.getAppendingTasks()
            } else {
                scanTask.getValidImageTasks()
            }
            logger.i("end removeImage isRemoved: ${imageTask.isReady}")
            _uiState.update {
                it.copy(showProcessDialog = true)
            }
            _uiState.update {
                it.copy(images = images)
            }
            // The process dialog stays up for at least 200 ms before the toast, so it is visible
            // even when removal is instant.
            delay(200L)
            ToastUtils.show("删除成功")
            _uiState.update {
                it.copy(showProcessDialog = false)
            }
        }
    }

    /**
     * Updates the in-memory task at once and saves the 0/1 value to the scan row in a coroutine.
     * Nothing happens if the task is missing.
     */
    fun updateClearWriting(checked: Boolean) {
        val scanTask = ScanTaskManager.getTaskByScanId(scanId) ?: return
        scanTask.clearWriting = if (checked) 1 else 0
        viewModelScope.launch {
            val scanDao = ZybDocCommon.database.scanDao()
            scanDao.queryById(scanId)?.let {
                it.clearWriting = if (checked) 1 else 0
                scanDao.update(it)
            }
        }
    }

    /**
     * Same pattern as updateClearWriting, for the watermark flag.
     */
    fun updateClearWatermark(checked: Boolean) {
        val scanTask = ScanTaskManager.getTaskByScanId(scanId) ?: return
        scanTask.clearWatermark = if (checked) 1 else 0
        viewModelScope.launch {
            val scanDao = ZybDocCommon.database.scanDao()
            scanDao.queryById(scanId)?.let {
                it.clearWatermark = if (checked) 1 else 0
                scanDao.update(it)
            }
        }
    }

    /**
     * Processes every valid image, waits for the queue to go idle, then starts a conversion with
     * one triple per image. Each triple is the original path, the corrected path and the display
     * path, in task order.
     */
    fun imagesToWord(
        context: Context,
        applyToAll: Boolean,
        filterMode: Int,
        isClearWriting: Boolean,
        isClearWatermark: Boolean,
        type: ConvertType = ConvertType.WORD,
    ) {
        // A missing task returns before the busy flag is raised, so no dialog is shown.
        val scanTask = ScanTaskManager.getTaskByScanId(scanId) ?: return
        if (_uiState.value.showScanWaitingDialog) {
            return
        }
        _uiState.update {
            it.copy(showScanWaitingDialog = true)
        }
        // This runs on viewModelScope's default dispatcher. Each process job is awaited by
        // suspending, not by blocking.
        viewModelScope.launch {
            val images = scanTask.getValidImageTasks()
            if (!applyToAll) {
                images.forEach { task ->
                    task.process(
                        cropEnable = isClearWriting,
                        autoEnable = isClearWatermark
                    )?.join()
                }
            } else {
                images.forEach { task ->
                    task.process(
                        cropEnable = isClearWriting,
                        autoEnable = isClearWatermark,
                        filterMode = filterMode,
                    )?.join()
                }
            }
            while (ImageTaskQueue.isRunning()) {
                logger.i("--- imagesToWord waiting ImageTaskQueue IDLE -- ")
                delay(300L)
            }
            val toWordList = ArrayList<Triple<String, String, String>>()
            images.forEach { task ->
                val finalPath = task.displayPath
                val imagePath = task.correctPath
                val originPath = task.originPath
                toWordList.add(Triple(originPath, imagePath, finalPath))
            }
            // The dialog is cleared before conversion starts. With no valid images, nothing is
            // exported.
            _uiState.update {
                it.copy(showScanWaitingDialog = false)
            }
            if (toWordList.isNotEmpty()) {
                logger.i("imagesToWord toWordList:$toWordList")
                DocExporter.startConvert(context, type, toWordList, "3")
            }
        }
    }
}
