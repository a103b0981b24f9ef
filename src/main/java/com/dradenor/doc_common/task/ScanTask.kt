/*
 * Holds one scan session's images: tasks loaded from the database (recordTasks) and newly added
 * ones (appendTasks), which allTasks merges, deduplicates and orders by cropType. For a new,
 * non-record scan, init assigns image ids, names the scan by time and writes the scan and image
 * rows through taskScope. Later calls (PDF export, marking success, removing images, renaming,
 * turning an imported PDF into image tasks) read allTasks and update the scan row through scanDao.
 * The non-suspend methods launch their database work on taskScope and return before it finishes;
 * exportPDF and markSuccess return a Deferred to await. splitPdfToImages needs pdfUri set
 * beforehand and sets it back to null on its normal exit paths.
 */
package com.dradenor.doc_common.task

import appcontext.AppContextHolder as AppContext

import logging.Logger

import fileutil.UriFileUtil

import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.pdf.DocPdfGenerator
import com.dradenor.doc_common.pdf.PdfExportOptions
import com.dradenor.doc_common.pdf.PdfReader
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.IdGenerator
import com.dradenor.doc_common.util.ScanCache

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import toast.ToastUtils as ToastUtil

import download.DownloadHelper

import tracking.EventTracker

/**
 * exportStatus goes from 0 to 1 only in markSuccess; clearWriting and clearWatermark are copied
 * onto the scan row there as ints.
 */
class ScanTask(
    /**
     * 新添加的图片
     */
    var appendTasks : List<ImageTask> = arrayListOf(),
    /**
     * 从数据库查询的图片，按顺序
     */
    val recordTasks : List<ImageTask> = arrayListOf(),
    val scanId: String = generateScanId(),
    var name : String = "",
    val isRecord : Boolean = true,
    /**
     * 0：初始状态
     * 1：成功
     */
    var exportStatus : Int = 0,
    var clearWriting: Int = 0,
    var clearWatermark: Int = 0
) {
    
    companion object {
        /**
         * Evaluated once per instance as the default for scanId, from a string that embeds the
         * current millisecond time.
         */
        private fun generateScanId(): String {
            return IdGenerator.createId("zyb_scan_${System.currentTimeMillis()}")
        }

        /**
         * Builds the default scan name from a time; every field after the year is zero-padded, so
         * hour 9, minute 5, second 3 becomes "09时05分03秒".
         */
        private fun formatScanName(time: Long): String {
            val calendar = Calendar.getInstance()
            calendar.time = Date(time)
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so 1 is added before padding.
            val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
            val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
            val hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
            val minute = String.format("%02d", calendar.get(Calendar.MINUTE))
            val second = String.format("%02d", calendar.get(Calendar.SECOND))
            return "扫描文件$year${month}${day}-${hour}时${minute}分${second}秒"
        }
    }
    private val logger = Logger.getLogger("ScanTask")
    
    /**
     * 录入的和新添加的图片，去重后按顺序排列
     */
    val allTasks : List<ImageTask>
        get() = (arrayListOf<ImageTask>().apply {
            // Recomputed on every access. distinct keeps the first equal item, so a record task
            // wins over an equal appended one; the stable sort then orders by cropType, which
            // recordToDb sets to each image's list position.
            run {
                addAll(recordTasks)
                addAll(appendTasks)
            }
        }.distinct().sortedWith(ImageTaskSortKeyComparator()))

    /**
     * 获取有效的任务（包括录入的和添加的）
     */
    fun getValidImageTasks() : List<ImageTask> {
        // Keeps only record tasks whose isReady is false, plus every appended task; the result is
        // deduplicated and ordered by the same cropType key as allTasks.
        val validTasks = recordTasks.filter {
            !it.isReady
        } + appendTasks

        logger.d("getValidImageTasks size:${validTasks.size} ${validTasks.map { it.run { isReady } }} $validTasks")
        return validTasks.distinct().sortedWith(ImageTaskSortKeyComparator2())
    }


    /**
     * Created on first use; every fire-and-forget database write and both Deferred-returning
     * methods run on it.
     */
    private val taskScope: TaskScope by lazy { TaskScope() }

    /**
     * Inserts one image row per task, then the scan row. The cover is the first task's originPath,
     * or "" for an empty list. scanTag is the greatest imageName in string order, or "图片" when the
     * list is empty.
     */
    private fun recordToDb(scanId: String, name: String, scanTime: Long, imageTasks: List<ImageTask>) {

        taskScope.launch {

            val scanEntity = ScanEntity(
                scanId,
                ZybDocCommon.provider.getOwnerId(),
                name,
                scanTime,
                scanTime,
                imageTasks.size,
                exportStatus,
                imageTasks.getOrNull(0)?.originPath ?: "",
                scanTag = imageTasks.maxOfOrNull { task ->
                    task.imageName
                } ?: "图片"
            )
            // Overwrites cropType with the list index so the sort in allTasks follows insertion
            // order; the same index is stored as the row's position.
            imageTasks.forEachIndexed { idx, imageTask ->
                // 补充当前索引

                imageTask.cropType = idx
                ZybDocCommon.database.imageDao().insert(arrayOf(ImageEntity(
                    imageTask.imageId,
                    imageTask.originPath,
                    imageTask.correctPath,
                    imageTask.resultPath,
                    idx,
                    imageTask.dispatchState,
                    exportStatus = 0,
                    scanId = scanId,
                    scanTag = imageTask.imageName
                )))
            }
            // The scan row is written after all of its image rows.
            ZybDocCommon.database.scanDao().insert(arrayOf(
                scanEntity
            ))
        }
    }

    // 工作模式
    var filterMode: Int = 1
        set(value) {
            // Value 2 makes splitPdfToImages tag new pages with SCREEN_ENHANCE; any other value
            // gives AUTO.
            field = value
        }

    /**
     * Unlike recordToDb, this keeps each task's existing cropType and stores its filter mode. The
     * image count is then refreshed from allTasks, so appendTasks must already hold the new tasks
     * before this is called.
     */
    private fun saveImageToDB(imageTasks: List<ImageTask>) {
        taskScope.launch {
            imageTasks.forEachIndexed { _ , imageTask ->
                ZybDocCommon.database.imageDao().insert(arrayOf(ImageEntity(
                    imageTask.imageId,
                    imageTask.originPath,
                    imageTask.correctPath,
                    imageTask.resultPath,
                    imageTask.cropType,
                    imageTask.dispatchState,
                    exportStatus = 0,
                    scanId = scanId,
                    filterType = imageTask.filterMode,
                )))
            }
            val scanDao = ZybDocCommon.database.scanDao()
            // When no scan row exists, nothing is updated. An existing cover is kept; it is filled
            // only when empty.
            scanDao.queryById(scanId)?.run {
                val tasks = allTasks
                imageNum = tasks.size
                if(cover.isEmpty()) {
                    cover = tasks.getOrNull(0)?.resolveSourcePath() ?: ""
                }
                scanDao.update(arrayOf(this))
            }

        }
    }

    /**
     * For a new scan, the whole scan row is deleted. A recovery task is handed to ScanTaskManager.
     * For any other record scan, images still at exportStatus 0 are dropped and imageNum is
     * recounted from what remains.
     */
    suspend fun destroy() {

        // 如果不是录入任务
        if(!isRecord) {
            // 直接删除当前实例
            ZybDocCommon.database.scanDao().delete(scanId)
            return
        }

        if(ScanTaskManager.isRecoveryTask(scanId)) {
            ScanTaskManager.destroyRecoveryTask()
            return
        }

        // Removes only images never marked exported, so images saved by an earlier markSuccess
        // survive.
        ZybDocCommon.database.imageDao().deleteByExportStatus(scanId, 0)

        val scanDao = ZybDocCommon.database.scanDao()
        scanDao.query(scanId)?.run {
            entity.imageNum = images.size

            scanDao.update(arrayOf(
                entity
            ))
        }
    }

    /**
     * Creates the output file from the scan name; if that fails, the Deferred completes with a
     * failure and no PDF is generated. Otherwise the generator's Result is returned unchanged,
     * after tracking success as "1" or "0", the page count and the elapsed milliseconds.
     */
    fun exportPDF(): Deferred<Result<String>> {
        return taskScope.async {
            val startTime = System.currentTimeMillis()
            val targetFile = DownloadHelper.createFile(this@ScanTask.name, 0L, ext = "pdf")
            // 获取每个图片的源路径
            val imagePaths = this@ScanTask.allTasks.map { task ->
                task.resolveSourcePath()
            }
            return@async if(targetFile == null) {
                Result.failure(Exception("pdf file create failed"))
            }else {
                val result = DocPdfGenerator.generate(
                    imagePaths = imagePaths,
                    outputUri = targetFile,
                    options = PdfExportOptions.Default
                )
                val costTime = System.currentTimeMillis() - startTime
                EventTracker.track("DocScanPdfExport",
                    "exportResult",  if (result.isSuccess) "1" else "0",
                    "imageCount", imagePaths.size.toString(),
                    "convertTime", costTime.toString())

                result
            }
        }
    }

    /**
     * 标记当前制作PDF成功
     */
    fun markSuccess(): Deferred<Unit> {
        // Each task is marked with its position in allTasks, then the scan row gets status, count,
        // cover, time and owner. If no row is found, only the task marks and the recovery reset
        // happen.
        return taskScope.async {

            // 目标图像列表，按顺序
            val targetImageTasks = allTasks

            targetImageTasks.forEachIndexed { index , task ->
                task.markSuccess(index)
            }

            val scanDao = ZybDocCommon.database.scanDao()
            scanDao.queryById(scanId)?.let { entity ->

                val reviseTime = System.currentTimeMillis()
                // 成功状态
                exportStatus = 1
                // 更新状态
                entity.exportStatus = exportStatus
                entity.imageNum = targetImageTasks.size
                // 刷新封面
                entity.cover = targetImageTasks.firstOrNull()?.resolveSourcePath() ?: ""
                // 修改更新时间
                entity.updateTime = reviseTime
                // 更新当前用户ID
                entity.ownerId = ZybDocCommon.provider.getOwnerId()
                // A new scan is renamed and re-dated to the success time, so its name and
                // createTime match when it was actually saved.
                if(!isRecord) {
                    entity.name = formatScanName(reviseTime)
                    entity.createTime = reviseTime
                }
                entity.clearWriting = clearWriting
                entity.clearWatermark = clearWatermark

                DocLogger.getLogger().d(" scan Task markSuccess $entity")
                val count = scanDao.update(arrayOf(
                    entity
                ))

                // 刷新缓存
                ScanCache.refresh(entity.scanId)
                // The cache is refreshed whether or not the update changed a row; the count only
                // decides the log line.
                if(count > 0) {
                    DocLogger.getLogger().d(" scan Task markSuccess update success")
                }
            }
            if(ScanTaskManager.isRecoveryTask(scanId)) {
                ScanTaskManager.resetRecoveryInfo()
            }
        }
    }

    /**
     * Removes the tasks from ImageTaskQueue, then recounts and re-covers the scan from the image
     * rows still stored. If no image remains, the cover is left as it was.
     */
    suspend fun removeImages(tasks: Array<ImageTask>) {

        ImageTaskQueue.remove(tasks)

        // 更新扫描子项数目以及封面
        val scanDao = ZybDocCommon.database.scanDao()
        scanDao.query(scanId)?.run {
            entity.imageNum = images.size

            val firstImage = images.firstOrNull()?.let {
                // Rebuilds a task from the first stored image only to call resolveSourcePath. Both
                // clear flags come from the scan row, and are true only when the stored value is
                // 1.
                ImageTask(
                    it.originalPath,
                    it.correctPath,
                    it.filterPath,
                    it.imageId,
                    it.advancedStatus,
                    it.exportStatus,
                    it.rotateAngle,
                    it.uCrop,
                    it.iCrop,
                    it.imageIndex,
                    filterType = it.filterType,
                    entity.clearWriting == 1,
                    entity.clearWatermark == 1,
                    it.scanTag
                )
            }
            if (firstImage != null) {
                entity.cover = firstImage.resolveSourcePath()
            }

            scanDao.update(arrayOf(
                entity
            ))
        }


    }

    fun removeCachedImages() {
        logger.d("--- removeCachedImages --- ")
        // Runs asynchronously over allTasks as it is at that moment.
        taskScope.launch {
            allTasks.forEach {
                it.removeCachedImage()
            }
        }
    }

    suspend fun rename(name: String) {
        val scanDao = ZybDocCommon.database.scanDao()
        // The in-memory name changes only if the scan row exists and was updated.
        scanDao.queryById(scanId)?.let {
            it.name = name
            scanDao.update(arrayOf(it))
            this.name = name
        }
    }


    // PDF转换相关
    @Volatile
    var pdfUri: Uri? = null
        set

    /**
     * Copies the PDF to the PDF directory, renders its pages as images within the page budget,
     * wraps them as tasks after the existing ones, adds them to the queue lists and to
     * appendTasks, and saves them.
     */
    suspend fun splitPdfToImages() {
        val pdfUri = this.pdfUri
        if (pdfUri == null) {
            this.pdfUri = null
            return
        }
        val context = AppContext.getApplication()
        
        // 将PDF文件复制到pdf目录下
        val pdfDir = ZybDocCommon.pdfDirectory
        val pdfName = getPdfFileName(pdfUri)
        if(pdfName.isEmpty()) {
            this.pdfUri = null
            return
        }
        // The local file is named without any extension, for example "report.v2.pdf" becomes
        // "report".
        val localPdfFile = File(pdfDir + File.separator + pdfName)
        
        // 如果文件已经存在，先删除旧文件再重新复制
        if (localPdfFile.exists()) {
            localPdfFile.delete()
        }
        // Any earlier copy with the same stripped name was deleted just above, so this copy
        // replaces it.
        UriFileUtil.copyToFile(context, pdfUri, localPdfFile)

        // 当前操作中待处理的任务
        val currentTasks = ImageTaskQueue.getTaskList()

        // 正在上传中的任务队列
        val appendingTasks = if(ImageTaskQueue.isAppending()) {
            ImageTaskQueue.getAppendingTasks()
        }else {
            emptyList()
        }

        // 限制总页数不能超过30页：当前上传任务 + 上传中任务 + 本次PDF转换任务 <= 30
        val remaining = 30 - currentTasks.size - appendingTasks.size - recordTasks.size
        
        // 检查PDF页数，如果超过剩余可上传数量，则只处理部分页面
        val pdfPageCount = PdfReader.getPageCount(localPdfFile)
        // With 10 queued, 5 appending and 8 recorded tasks, remaining is 7; a 12-page PDF shows
        // the toast and is still converted, limited to 7 pages.
        if(pdfPageCount > remaining) {
            withContext(Dispatchers.Main) {
                ToastUtil.show("当前上传总计超过30页，仅处理前30页")
            }
        }

        // 使用图片缓存目录
        val cacheDir = ZybDocCommon.imagesDirectory
        
        // PDF转图片，限制数量
        val convertedImages = PdfReader.pdfToImages(
            localPdfFile.absolutePath, 
            cacheDir,
            pageLimit = remaining  // 传递最大页数限制
        )

        // 计算整体任务数
        val taskCount = allTasks.size

        // 创建ImageTask列表
        val imageTasks = ArrayList<ImageTask>().apply {
            // Page indices continue after the existing tasks: with 4 tasks in allTasks, pages get
            // 4, 5, 6 and so on. Each index is also used to build the task id.
            convertedImages.forEachIndexed { index, imagePath ->
                // 全局任务偏移量
                val globalIndex = index + taskCount

                val taskCode = ImageTaskQueue.createTaskId(
                    scanId,
                    taskCode = globalIndex
                )
                val imageFilterType = if(filterMode == 2) {
                    FilterType.SCREEN_ENHANCE
                } else FilterType.AUTO
                // Origin, corrected and filtered paths all point to the rendered page image. The
                // imageName "pdf" becomes the row's scanTag.
                add(
                    ImageTask(
                        originalPath = imagePath,
                        filterPath = imagePath,
                        correctPath = imagePath,
                        imageId = taskCode,
                        advancedStatus = 2,
                        exportStatus = 0,
                        rotateAngle = 0.toFloat(),
                        uCrop = "none",
                        iCrop ="none",
                        imageIndex = globalIndex,
                        imageName = "pdf",
                        filterType = imageFilterType.modeValue,
                        clearWriting = false,
                        clearWatermark = false
                    )
                )
            }
        }

        // 添加到当前任务队列中

        // 同步到上传队列
        if(ImageTaskQueue.isAppending()) {
            // The new tasks also go into the in-progress upload list, so that upload sees them.
            ImageTaskQueue.getAppendingTasks().addAll(imageTasks)
        }

        // appendTasks now refers to the list returned by getTaskList, with the PDF pages at its
        // end.
        currentTasks.addAll(imageTasks)
        appendTasks = currentTasks

        // Runs after appendTasks is reassigned, so the imageNum that saveImageToDB computes
        // includes the new pages.
        saveImageToDB(imageTasks)

        // 重置PDF链接
        (this@ScanTask as ScanTask).pdfUri = null

    }


    private fun getPdfFileName(uri: Uri) : String {
        // Uses the DocumentFile display name and falls back to UriFileUtil when that name is null.
        val fileName = DocumentFile.fromSingleUri(AppContext.getApplication(), uri)?.name ?: UriFileUtil.getFileName(uri)
        return stripExtension(fileName)
    }

    /**
     * Cuts at the first dot: "a.b.pdf" gives "a", and ".pdf" gives "", which makes
     * splitPdfToImages stop without converting.
     */
    private fun stripExtension(name: String): String {
        // 截取 '.' 之前的部分
        val idx = name.indexOf(".")
        return if (idx != -1) name.substring(0, idx) else name
    }

    /**
     * Orders by cropType; used by allTasks.
     */
    class ImageTaskSortKeyComparator : Comparator<ImageTask> {
        override fun compare(o1: ImageTask, o2: ImageTask): Int {
            return compareValues(o1.cropType, o2.cropType)
        }
    }

    /**
     * Uses the same cropType key as the comparator above; used by getValidImageTasks.
     */
    class ImageTaskSortKeyComparator2 : Comparator<ImageTask> {
        override fun compare(o1: ImageTask, o2: ImageTask): Int {
            return compareValues(o1.cropType, o2.cropType)
        }
    }

    /**
     * Runs only for a new scan: ids are built from each appended task's position, and the
     * time-based name is set before recordToDb stores it.
     */
    init {
        if (!isRecord) {
            // 补充索引
            appendTasks.forEachIndexed { index, imageTask ->
                imageTask.imageId = ImageTaskQueue.createTaskId(scanId, taskCode = index)
            }
            val scanTime = System.currentTimeMillis()
            name = formatScanName(scanTime)
            // 写到DB中
            recordToDb(scanId, name, scanTime, appendTasks)
        }
    }

    /**
     * filterMode and pdfUri are not compared; all other constructor properties are, including both
     * task lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanTask) return false

        if (appendTasks != other.appendTasks) return false
        if (recordTasks != other.recordTasks) return false
        if (scanId != other.scanId) return false
        if (name != other.name) return false
        if (isRecord != other.isRecord) return false
        if (exportStatus != other.exportStatus) return false
        if (clearWriting != other.clearWriting) return false
        if (clearWatermark != other.clearWatermark) return false

        return true
    }

    /**
     * Built from the same fields as equals, with isRecord counted as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = appendTasks.hashCode()
        result = 31 * result + recordTasks.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + if (isRecord) 1 else 0
        result = 31 * result + exportStatus
        result = 31 * result + clearWriting
        result = 31 * result + clearWatermark
        return result
    }

    override fun toString(): String {
        return "ScanTask(appendTasks=$appendTasks," +
                " recordTasks=$recordTasks," +
                " scanId=$scanId, name=$name, " +
                "isRecord=$isRecord, exportStatus=$exportStatus," +
                " clearWriting=$clearWriting, clearWatermark=$clearWatermark)"
    }

}
