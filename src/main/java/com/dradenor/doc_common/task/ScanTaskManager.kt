/*
 * Keeps an in-memory registry of scan tasks and tracks one optional recovery scan whose images are
 * shown ahead of the live image queue. getOrCreateTask checks the registry first. Otherwise it
 * loads the scan from the database, converts its images with toImageTasks and registers the
 * result. Recovery state sits in two volatile fields: recoveryImages, set by setRecoveryImages,
 * and recoveryScanId, which getRecoveryTaskId fills lazily from it, with "CURRENT_NO_NEED" meaning
 * no recovery. Cleanup work (destroying tasks, deleting cached scans or images, updating scan
 * rows) runs asynchronously in the TaskScope.
 */
package com.dradenor.doc_common.task

import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.db.ScanWithImages
import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.DocLogger
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

object ScanTaskManager {

    private val scope = TaskScope()

    /**
     * Copy-on-write list, so a find that is iterating sees a snapshot while other threads add or
     * remove. addTask does not reject a second task with the same scanId, and lookups return the
     * first match.
     */
    private val tasks = CopyOnWriteArrayList<ScanTask>()

    @Volatile
    private var recoveryImages: ScanWithImages? = null

    @Volatile
    private var recoveryScanId = ""

    /**
     * Returns null when the scan is absent or has no images, so callers never register an empty
     * task. The stored Int flags count as enabled only when they equal 1.
     */
    private suspend fun createTaskByLocal(scanId: String): ScanTask? {
        val localScan = ZybDocCommon.database.scanDao().query(scanId)
        DocLogger.getLogger().log(" scan Task createTaskByLocal $localScan")
        if (localScan != null) {
            val images = toImageTasks(
                localScan.images,
                localScan.entity.clearWriting == 1,
                localScan.entity.clearWatermark == 1
            )
            if (images.isNotEmpty()) {
                return ScanTask(
                    recordTasks = images.toList(),
                    scanId = scanId,
                    name = localScan.entity.name,
                    isRecord = true,
                    exportStatus = localScan.entity.exportStatus,
                    clearWriting = localScan.entity.clearWriting,
                    clearWatermark = localScan.entity.clearWatermark
                )
            }
        }
        return null
    }

    /**
     * Arguments are positional and must match the ImageTask constructor order. Both clear flags
     * come from the scan, not from each image.
     */
    fun toImageTasks(list: List<ImageEntity>, clearWriting: Boolean, clearWatermark: Boolean): List<ImageTask> {
        return list.map {
            with(it) {
                ImageTask(
                    originalPath,
                    correctPath,
                    filterPath,
                    imageId,
                    advancedStatus,
                    exportStatus,
                    rotateAngle,
                    uCrop,
                    iCrop,
                    imageIndex,
                    filterType,
                    clearWriting,
                    clearWatermark,
                    scanTag
                )
            }
        }
    }

    fun getTaskByScanId(scanId: String): ScanTask? {
        return tasks.find { it.scanId == scanId }
    }

    fun addTask(task: ScanTask) {
        tasks.add(task)
    }

    fun createQueueTask(): ScanTask {
        val newTask = ScanTask(appendTasks = ImageTaskQueue.getTaskList(), isRecord = false)
        addTask(newTask)
        return newTask
    }

    /**
     * 销毁 ImageTaskQueue 并且删除该队列
     */
    fun destroyTask(scanTask: ScanTask?) {
        // The queue is destroyed even when scanTask is null.
        ImageTaskQueue.destroy()
        if (scanTask != null) {
            tasks.remove(scanTask)
            // Removal from the registry is immediate, so lookups stop returning the task before
            // its asynchronous destroy finishes.
            scope.launch {
                scanTask.destroy()
            }
        }
    }

    /**
     * 销毁 RecoveryTask 并且删除缓存
     */
    fun destroyRecoveryTask() {
        DocLogger.getLogger().log(" ---- destroyRecoveryTask start --- ")
        // The ID is read before recoveryScanId is overwritten, which makes hasRecoveryTask false
        // at once. If the ID resolved to anything other than this scan, the coroutine only drops
        // recoveryImages and deletes nothing.
        val scanId = getRecoveryTaskId()
        recoveryImages?.let {
            recoveryScanId = "CURRENT_NO_NEED"
            scope.launch {
                val entity = it.entity
                if (entity.scanId != scanId) {
                    setRecoveryImages(null)
                    DocLogger.getLogger().log(" ---- destroyRecoveryTask end --- ")
                    return@launch
                }
                // An exportStatus of 1 marks a kept scan; any other value deletes the whole scan.
                // A kept scan loses only its unexported images and has imageNum recounted, e.g. 5
                // images with 2 unexported leaves 3.
                if (entity.exportStatus != 1) {
                    DocCacheManager.deleteScans(listOf(entity))
                    setRecoveryImages(null)
                    DocLogger.getLogger().log(" ---- destroyRecoveryTask end --- ")
                    return@launch
                }
                val needDeleteImages = it.images.filter { imageEntity ->
                    imageEntity.exportStatus != 1
                }
                DocCacheManager.deleteImages(needDeleteImages)
                entity.imageNum = it.images.size - needDeleteImages.size
                val dao = ZybDocCommon.database.scanDao()
                dao.update(entity)
                setRecoveryImages(null)
                DocLogger.getLogger().log(" ---- destroyRecoveryTask end --- ")
            }
        }
    }

    /**
     * 删除当前用户首个扫描中 exportStatus 为 0 的图片，若全部为 0 则同时删除该扫描
     */
    fun tryDeleteTempImage() {
        // Runs asynchronously, and any exception ends the cleanup silently.
        scope.launch {
            try {
                DocLogger.getLogger().log(" ---- tryDeleteTempImage start --- ")
                val ownerId = ZybDocCommon.provider.getOwnerId()
                val scan = ZybDocCommon.database
                    .scanDao().queryOwnerFirstTaskAndImage(ownerId)
                if (scan != null) {
                    val entity = scan.entity
                    val images = scan.images
                    val needDeleteImage = images.filter {
                        it.exportStatus == 0
                    }
                    // When every image has exportStatus 0, the scan row is deleted as well. This
                    // includes a scan with no images, because then 0 == 0.
                    if (needDeleteImage.size == scan.images.size) {
                        DocCacheManager.deleteScans(listOf(entity))
                    }
                    DocCacheManager.deleteImages(needDeleteImage)
                }
                DocLogger.getLogger().log(" ---- tryDeleteTempImage end --- ")
            } catch (e: Exception) {
                // 清理失败时忽略
            }
        }
    }

    /**
     * 尝试从数据库中获取或创建 ScanTask
     */
    suspend fun getOrCreateTask(scanId: String): ScanTask? {
        var scanTask = tasks.find { it.scanId == scanId }
        DocLogger.getLogger().log("getOrCreateTask ${tasks.size} scanTask:$scanTask")
        if (scanTask != null) {
            return scanTask
        }
        // Only a scan found in the database with images is registered; otherwise null is returned
        // and nothing is cached.
        scanTask = createTaskByLocal(scanId)
        if (scanTask != null) {
            addTask(scanTask)
        }
        return scanTask
    }

    /**
     * 返回恢复任务ID
     * @return "CURRENT_NO_NEED" 标识当前会话没有恢复任务
     */
    fun getRecoveryTaskId(): String {
        DocLogger.getLogger().log(" ---- getRecoveryTaskId recoveryScanId: $recoveryScanId --- ")
        // Resolves lazily from recoveryImages. With no images set at that moment, the session is
        // fixed to "CURRENT_NO_NEED".
        if (recoveryScanId.isEmpty()) {
            recoveryScanId = recoveryImages?.entity?.scanId ?: "CURRENT_NO_NEED"
        }
        return recoveryScanId
    }

    /**
     * 是否为恢复任务
     */
    fun isRecoveryTask(scanId: String): Boolean {
        DocLogger.getLogger()
            .log(" ---- isRecoveryTask scanId: $scanId recoveryScanId: $recoveryScanId --- ")
        return scanId == getRecoveryTaskId()
    }

    /**
     * 是否有恢复任务
     */
    fun hasRecoveryTask(): Boolean {
        return getRecoveryTaskId() != "CURRENT_NO_NEED"
    }

    /**
     * removeTask also clears ImageTaskQueue when the task existed, so the rebuilt task starts from
     * database state only.
     */
    suspend fun recreateTask(scanId: String): ScanTask? {
        removeTask(scanId)
        return getOrCreateTask(scanId)
    }

    fun getAllTasks(): List<ImageTask> {
        // While the queue is being destroyed it contributes no tasks.
        var imageTaskList: List<ImageTask> = if (ImageTaskQueue.isDestroying()) {
            listOf()
        } else {
            ImageTaskQueue.getTaskList()
        }
        if (hasRecoveryTask() && recoveryImages != null && recoveryImages?.entity != null) {
            val entity = recoveryImages?.entity!!
            val images = recoveryImages?.images
            // Recovery images are added only if they belong to the resolved recovery ID, and they
            // are placed before the queue tasks. For example, 2 recovery images plus 3 queued
            // images give 5 tasks, with the recovery ones first.
            if (entity.scanId == recoveryScanId && images != null) {
                imageTaskList = toImageTasks(
                    images,
                    entity.clearWriting == 1,
                    entity.clearWatermark == 1
                ) + imageTaskList
            }
        }
        return imageTaskList
    }

    fun removeTask(scanId: String?) {
        if (scanId.isNullOrEmpty()) {
            return
        }
        val scanTask = tasks.find { it.scanId == scanId }
        scanTask?.let {
            tasks.remove(it)
            // The queue is cleared only when a matching task was found.
            ImageTaskQueue.clearTask()
        }
    }

    /**
     * 重置恢复信息
     */
    fun resetRecoveryInfo() {
        DocLogger.getLogger().log(" ---- resetRecoveryInfo --- ")
        recoveryImages = null
        // Because the ID is not reset to empty, getRecoveryTaskId keeps reporting no recovery even
        // if images are set again later.
        recoveryScanId = "CURRENT_NO_NEED"
    }

    /**
     * 保存恢复信息
     */
    fun setRecoveryImages(imageEntities: ScanWithImages?) {
        // Leaves recoveryScanId untouched, so it affects the recovery ID only if that ID has not
        // been resolved yet.
        recoveryImages = imageEntities
    }

}
