/*
 * Manages one scanned page image: copying its source into the images directory, sending it through
 * a two-step network pipeline (a crop/correction request, then a filter request on the corrected
 * image), and recording the resulting files in the page's database row. process() is the entry
 * point for parameter changes: it stores the new rotate, crop and filter settings, reuses a cached
 * file when the hashed key for those settings already has one, and otherwise sets state 1 and
 * enqueues the task so advancedProcess() can run. The `state` LiveData holds 1 while work is
 * pending, 2 after success and 3 after failure; dispatchState() sets it on the main thread and
 * persists terminal values. Results are kept in `cachePaths`, keyed by cacheKeyFor();
 * updateImageCached() and removeCachedImage() delete files that are no longer referenced.
 */
package com.dradenor.doc_common.task

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.util.Base64
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.MutableLiveData
import com.homework.ubaplus.statistics.CameraLinkPerformanceStatisticsManager
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.common.model.net.v1.ImageCombine
import com.dradenor.doc_common.common.model.net.v1.ImageCombineParamExt
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.DocDecoder
import com.dradenor.doc_common.util.DocLogger
import com.dradenor.doc_common.util.HashUtil
import com.dradenor.gson.GsonUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import tracking.EventTracker
import utils.BitmapUtils
import utils.FileUtils

class ImageTask {
    private val logger = Logger.getLogger("ImageTask")
    private val taskScope by lazy { TaskScope() }

    /**
     * Starts as the caller's path. The primary constructor replaces it with the copied file's path
     * once copySourceToScanDir() finishes copying.
     */
    var originPath: String          // 原图图片path
        private set
    @Volatile
    private var resultPathValue = ""             // 滤镜处理后的图片
    @Volatile
    private var correctPathValue = ""            // 高级处理后的图片
    @Volatile
    var displayPath =""
    var imageId = ""
    /**
     * The row constructor fills this from the row's exportStatus, and updateSuccessState() writes
     * it back as exportStatus. It therefore mirrors that column, not the row's imageIndex.
     */
    var imageIndex = 0
    @Volatile
    var rotateAngle = 0f
        private set
    var cropEnabled = false
    var autoCropEnabled = false
    @Volatile
    var filterMode = FilterType.AUTO.modeValue
    @Volatile
    var cropRect = "none"
        private set
    var autoCrop = "none"
        private set
    /**
     * Once this is true, advancedProcess() and handleCombineResult() return without doing
     * anything; destroy() sets it.
     */
    var isReady = false

    /**
     * Bumped by forceUpdate() when a cached result replaces the image while the state is already
     * 2, because re-setting 2 would not look like a change to observers.
     */
    val retryCount =  MutableLiveData(0)
    /**
     * Maps a hashed parameter key to a file path. Coroutines in taskScope read and write it
     * concurrently.
     */
    val cachePaths = ConcurrentHashMap<String, String>()
    val imageSize = MutableLiveData(IntSize.Zero)
    val state: MutableLiveData<Int>
    var imageName: String = "图片"
    /**
     * The row constructor stores its imageIndex parameter here.
     */
    var cropType = 0
    @Volatile
    var isCopySourceCompleted: Boolean = false
    @Volatile
    var isUpdated = false
    /**
     * Cleared in the finally block, so a null value means the copy has finished or was never
     * started.
     */
    var injectJob: Deferred<Unit>? = null

    constructor(sourcePath: String) {
        this.originPath = sourcePath
        this.state = MutableLiveData(1)
        // The copy runs in the background while readShowImageSize() starts at once, so the size
        // may be read from the caller's file rather than the copy.
        injectJob = taskScope.async {
            try {
                copySourceToScanDir(sourcePath)
            } finally {
                // 无论复制成功与否都标记复制结束
                isCopySourceCompleted = true
                injectJob = null
            }
        }
        readShowImageSize()
    }

    /** A page from its database row (ImageTable's columns). */
    constructor(
        originalPath: String, // 图片路径
        correctPath: String, // 高级处理后的图片
        filterPath: String, // 滤镜处理后的图片
        imageId: String,
        advancedStatus: Int,
        exportStatus: Int,
        rotateAngle: Float,
        uCrop: String,
        iCrop: String,
        imageIndex: Int,
        filterType: Int,
        clearWriting: Boolean,
        clearWatermark: Boolean,
        imageName: String,
    ) {
        // Column mapping is not one-to-one: exportStatus goes into imageIndex and the imageIndex
        // parameter goes into cropType. Empty crop strings fall back to "none".
        this.originPath = originalPath
        this.correctPathValue = correctPath
        this.resultPathValue = filterPath
        this.displayPath = filterPath
        this.imageId = imageId
        this.state = MutableLiveData(advancedStatus)
        this.imageIndex = exportStatus
        this.rotateAngle = rotateAngle
        this.cropRect = uCrop.ifEmpty { "none" }
        this.autoCrop = iCrop.ifEmpty { "none" }
        // No copy is started for a restored page, so markSuccess() must not wait for one.
        this.isCopySourceCompleted = true
        this.cropType = imageIndex
        this.isUpdated = false
        this.filterMode = filterType
        this.cropEnabled = clearWriting
        this.autoCropEnabled = clearWatermark
        this.imageName = imageName
        // Seeds the cache from files that still exist on disk, so process() can reuse them without
        // a network request.
        restoreCachedPaths()
        readShowImageSize()
    }

    /**
     * The copy's name hashes the current milliseconds, a random value from 0 to 99 and the
     * source's base name, and keeps the source suffix. If copyFile throws, originPath keeps the
     * caller's path.
     */
    private suspend fun copySourceToScanDir(sourcePath: String) {
        val filter = "${System.currentTimeMillis()}${Random.Default.nextInt(100)}"
        val imageTag = HashUtil.hash(filter + "_" + DateFormatter.getBaseName(sourcePath)) + DateFormatter.getSuffix(sourcePath)
        val copyPath = ZybDocCommon.imagesDirectory + File.separator + imageTag
        logger.i("sourcePath: $sourcePath copyPath: $copyPath")
        if(sourcePath == copyPath) return
        FileUtils.copyFile(File(sourcePath), File(copyPath))
        originPath = copyPath
        logger.i("copyFile imageId: $imageId originPath: $originPath")
        // imageId is empty at construction, so the row is updated only if an id was assigned
        // before the copy finished.
        if(imageId.isNotEmpty()){
            val imageDao = ZybDocCommon.database.imageDao()
            val imageEntity = imageDao.queryById(imageId)
            logger.i("copyFile imageEntity: $imageEntity")

            imageEntity?.apply {
                originalPath = this@ImageTask.originPath
                val updateSuccess = imageDao.update(this) > 0
                logger.i("copyFile updateSuccess: $updateSuccess")
            }
        }

    }

    /**
     * Four corners in clockwise order from the top-left. For example, a 1000x800 image gives
     * (0,0), (1000,0), (1000,800), (0,800), serialized with Gson.
     */
    private fun buildCropRectJson(size: IntSize): String {
        // 使用原始图片的尺寸生成裁剪区域
        val idcard_location: MutableList<Point?> = ArrayList<Point?>()
        idcard_location.add(Point(0, 0))
        idcard_location.add(Point(size.width, 0))
        idcard_location.add(Point(size.width, size.height))
        idcard_location.add(Point(0, size.height))
        return GsonUtils.toJson(idcard_location)
    }

    /**
     * If a file already sits at resultPath, the output goes to a fresh advanced path instead, so
     * the existing file is not overwritten. The filter result is written without rotation.
     */
    private suspend fun handleCombineResult(combineResult: ImageCombine) {
        if (isReady) return
        var targetPath = resultPath
        if (File(targetPath).exists()) {
            targetPath = generateAdvancedPath()
            writeRotatedImage(0f, targetPath, combineResult.img)
        } else {
            writeRotatedImage(0f, targetPath, combineResult.img)
        }
        successUpdate(targetPath)
    }

    /**
     * Only the three geometry values are passed on, so process() keeps the current filter mode and
     * flags. Stale cached files are removed before the new processing is queued.
     */
    fun cropAndRotate(rotateAngle: Float, cropRect: String, autoCrop: String) {
        if (this.rotateAngle != rotateAngle || cropRect != this.cropRect || autoCrop != this.autoCrop) {
            taskScope.launch {
                removeCachedImage()
                process(rotateAngle, cropRect, autoCrop)
            }
        }
        if (this.autoCrop != autoCrop) {
            EventTracker.trackEvent("UPDATE_AI_CROP", "cropType", "1")
        }
        DocLogger.getLogger().i("advancedProcess param rotateAngle:$rotateAngle cropRect:$cropRect autoCrop:$autoCrop ImageTask rotateAngle: ${this.rotateAngle} cropRect: ${this.cropRect} autoCrop: ${this.autoCrop}")
    }


    /**
     * Runs only while the state is 1, as set by process() or retry(). A cached corrected image for
     * the current geometry skips the crop request and goes straight to the filter step.
     */
    suspend fun advancedProcess() {
        if (isReady || state.value != 1) return
        // The named arguments fill the cropEnabled and autoCropEnabled slots of the key with
        // false, so the corrected image is shared across those flags.
        val cacheKey = cacheKeyFor(FilterType.CROP.modeValue, autoCrop = false, locationSetting = false)
        val cachedPath = cachePaths[cacheKey] ?: ""
        val cachedFile = File(cachedPath)
        if (cachedPath.isNotEmpty() && cachedFile.exists()) {
            filterRequest(cachedPath)
            return
        }
        // 等待原图复制任务结束
        if (injectJob?.isActive == true && injectJob?.isCompleted == false) {
            injectJob?.join()
        }

        val statisticsManger = CameraLinkPerformanceStatisticsManager
        statisticsManger.onCompressStart()
        val compressFile = DocDecoder.decode(originPath, 2560, 2560, 400 * 1024)
        statisticsManger.onCompressEnd()

        // The crop request uses scene "0" and carries a rotate flag only when rotateAngle is
        // nonzero.
        val command = createCropCommand(rotateAngle)
        val filter = "0"

        val location = resolveLocation()
        DocLogger.getLogger().i("advancedProcess location: $location")

        statisticsManger.onRequestStart() // 请求前调用一次
        val result = sendImageRequest(command, compressFile, filter, location).getOrElse {
            EventTracker.trackEvent("DocScanTaskFailed", "reason", it.stackTraceToString())
            dispatchState(3)
            return
        }
        statisticsManger.onRequestEnd() // 请求后调用一次
        statisticsManger.onAdvancedRequest()
        // Each run writes to a newly generated path. updateImageCached() then deletes the previous
        // file stored under the same key.
        val targetPath = generateCorrectPath()
        // The returned image is rotated locally by rotateAngle before it is saved.
        if (!writeRotatedImage(rotateAngle, targetPath, result.img)) {
            dispatchState(3)
            return
        }
        // The response tags become imageName and the row's scanTag.
        updateCorrectPath(targetPath, result.tags)
        updateImageCached(cacheKeyFor(FilterType.CROP.modeValue, autoCrop = false, locationSetting = false), targetPath)
        // A plain crop with both flags off makes the corrected image the final result. Any other
        // setting sends it through filterRequest().
        if (filterMode == FilterType.CROP.modeValue && !cropEnabled && !autoCropEnabled) {
            successUpdate(targetPath)
        } else {
            filterRequest(targetPath)
        }
        CameraLinkPerformanceStatisticsManager.onProcessEnd()
    }

    private fun createCropCommand(angle: Float): ImageCombineParamExt {
        // 裁剪
        return ImageCombineParamExt(filterType = FilterType.CROP.modeValue).apply {
            // 有旋转时设置旋转标记
            if (angle != 0f) {
                this.rotateFlag = 1
            }

        }
    }

    /**
     * Strips a data-URI prefix. For example, "data:image/png;base64,QUJD" splits into two parts
     * and keeps "QUJD". With no comma, or an empty part after it (the trailing empty piece is
     * dropped), the whole string is kept. If decoding throws, the input's raw bytes are returned.
     */
    private fun decodeImageBytes(base64String: String): ByteArray {
        return try {
            var pureBase64Encode = base64String
            // 去掉base64 data前面类似于这种：data:image/gif;base64
            if (pureBase64Encode.startsWith("data:image")) {
                // 去掉：data:image/gif;base64, 只保留base64编码内容
                val temps =
                    pureBase64Encode.split(",").dropLastWhile { it.isEmpty() }
                //判断是否符合要求
                pureBase64Encode = if (temps.size <= 1) {
                    pureBase64Encode
                } else {
                    temps[1]
                }
            }
            Base64.decode(pureBase64Encode, Base64.DEFAULT)
        } catch (e: Exception) {
            base64String.encodeToByteArray()
        }
    }

    /**
     * Angle 0 writes the decoded bytes unchanged. Otherwise the bitmap is decoded, rotated with
     * filtering and saved at quality 100, and both bitmaps are recycled. Any Throwable makes the
     * result false.
     */
    private fun writeRotatedImage(angle: Float, targetPath: String, data: String): Boolean {
        return try {
            val byteArray = decodeImageBytes(data)
            if (angle == 0f) {
                FileUtils.writeFile(targetPath, byteArray)
            } else {
                val options = BitmapFactory.Options().also { it.inSampleSize = 1 }
                val bitmap = decodeBitmapWithRetry(byteArray, options, 8)
                bitmap?.apply {
                    val matrix = Matrix().apply { postRotate(angle) }
                    val rotated = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
                    BitmapUtils.saveBitmap(rotated, File(targetPath), 100)
                    recycle()
                    rotated.recycle()
                }
            }
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads the result file if one exists, otherwise the original, and posts the size on the main
     * thread because LiveData.value must be set there.
     */
    private fun readShowImageSize() {
        taskScope.launch {
            val sourcePath = resolveSourcePath()
            val size = readImageSize(sourcePath)
            updateImageSize(size)
        }
    }

    private suspend fun updateImageSize(size: IntSize) {
        withContext(Dispatchers.Main) {
            imageSize.value = size
        }
    }

    /**
     * Decodes only the header. If the file is missing or unreadable, BitmapFactory leaves outWidth
     * and outHeight at -1.
     */
    private fun readImageSize(path: String): IntSize {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return IntSize(options.outWidth, options.outHeight)
    }

    /**
     * Lazily assigns a new random path, so every read on an empty path before the first
     * assignment yields a different name; readers after that see the same path.
     */
    val resultPath: String
        get() {
            if (resultPathValue.isEmpty()) {
                resultPathValue = generateAdvancedPath()
            }
            return resultPathValue
        }

    /**
     * Deletes the row and the three files, then drops every other cached file. The path getters
     * generate a new name if a path was never set. Setting isReady stops any processing that is
     * still in flight.
     */
    suspend fun destroy() {
        logger.i("destroy isSuccess")
        val imageDao = ZybDocCommon.database.imageDao()
        imageDao.deleteById(imageId)
        DocCacheManager.deleteFile(resultPath)
        DocCacheManager.deleteFile(correctPath)
        DocCacheManager.deleteFile(originPath)
        removeCachedImage()
        isReady = true
    }

    val correctPath: String
        get() {
            if (correctPathValue.isEmpty()) {
                correctPathValue = generateCorrectPath()
            }
            return correctPathValue
        }
    /**
     * Collapses any value other than success to 3; for example, 1 becomes 3.
     */
    val dispatchState get() = if (state.value == 2) 2 else 3
    /**
     * A null state reads as 3.
     */
    val stateValue get() = state.value ?: 3

    /**
     * Memory is updated before the database. If the row is missing, only the displayed size is
     * refreshed. For the first page of a scan, the scan's cover is also pointed at the new file.
     */
    private suspend fun updateResultPath(resultPath: String) {
        logger.i("updateResultPath: $resultPath exists: ${File(resultPath).exists()}")
        this.resultPathValue = resultPath
        this.displayPath = resultPath
        val imageDao = ZybDocCommon.database.imageDao()
        val entity = imageDao.queryById(imageId) ?: let {
            readShowImageSize()
            return@updateResultPath
        }
        entity.apply {
            this.filterPath = resultPath
            imageDao.update(this)

            // 如果是第一张 则更新封面图片
            if (this.imageIndex == 0) {
                val sacnId = entity.scanId
                val scanDao = ZybDocCommon.database.scanDao()
                scanDao.queryById(sacnId)?.let {
                    it.cover = resultPath
                    scanDao.update(it)
                }
            }

            // Refreshes the size because resolveSourcePath() now returns the new file.
            readShowImageSize()
        }
    }

    private suspend fun updateCorrectPath(
        correctPath: String,
        dispalyPath: String
    ) {
        logger.i("updateCorrectPath: $correctPath exists: ${File(correctPath).exists()}")
        this.correctPathValue = correctPath
        // The second argument is stored both as imageName and as the row's scanTag.
        this.imageName = dispalyPath
        val imageDao = ZybDocCommon.database.imageDao()
        imageDao.queryById(imageId)?.apply {
            this.correctPath = correctPath
            scanTag = dispalyPath
            imageDao.update(this)
        }
    }

    /**
     * The in-memory field is set to 1 first, so the copy reads 1 for exportStatus.
     */
    private suspend fun updateSuccessState(state: Int) {
        val imageDao = ZybDocCommon.database.imageDao()
        imageDao.queryById(imageId)?.apply {
            // The row is updated with imageIndex set to the given state and exportStatus set to 1.
            this@ImageTask.imageIndex = 1
            imageDao.update(
                this.copy(imageIndex = state, exportStatus = this@ImageTask.imageIndex)
            )
        }
    }

    /**
     * Only terminal states 2 and 3 are persisted, along with the current parameters, so the row
     * constructor can restore them later. isUpdated becomes true only if the row exists.
     */
    private suspend fun updateLocal(state: Int) {
        if (state != 2 && state != 3) return
        val imageDao = ZybDocCommon.database.imageDao()
        imageDao.queryById(imageId)?.apply {
            imageDao.update(
                this.copy(
                    advancedStatus = state,
                    rotateAngle = this@ImageTask.rotateAngle,
                    uCrop = this@ImageTask.cropRect,
                    iCrop = this@ImageTask.autoCrop,
                    filterType = this@ImageTask.filterMode,
                    scanTag = this@ImageTask.imageName
                )
            )
            this@ImageTask.isUpdated = true
        }
    }

    /**
     * Replaces the file stored under a key. For example, if key K maps to a.jpg and the new path
     * is b.jpg, a.jpg is deleted and K then maps to b.jpg. The same path is left untouched.
     */
    private suspend fun updateImageCached(factor: String, path: String) {
        val cachePath = cachePaths[factor]
        if (cachePath != null && File(cachePath).exists() && cachePath != path) {
            logger.i("updateImageCached deleteFile")
            DocCacheManager.deleteFile(cachePath)
        }

        if (cachePath != path) {
            cachePaths[factor] = path
        }
    }

    /**
     * The corrected image is keyed with the current cropEnabled and autoCropEnabled values, unlike
     * the lookup in advancedProcess(). It therefore matches there only when both flags are false.
     */
    private fun restoreCachedPaths() {
        if (resultPathValue.isNotEmpty() && File(resultPathValue).exists()) {
            cachePaths[cacheKeyFor()] = resultPathValue
        }
        if (correctPathValue.isNotEmpty() && File(correctPathValue).exists()) {
            cachePaths[cacheKeyFor(FilterType.CROP.modeValue)] =
                correctPathValue
        }
    }

    /**
     * The LiveData is set on the main thread first, then the row is updated.
     */
    private suspend fun dispatchState(state: Int) {
        logger.i("image task $imageId status: $state")
        withContext(Dispatchers.Main) {
            this@ImageTask.state.value = state
        }
        updateLocal(state)
    }

    /**
     * Returns null and does nothing when every parameter equals the stored value. The fields are
     * assigned before the coroutine starts, so cacheKeyFor() inside it sees the new values.
     */
    fun process(
        rotateAngle: Float = this.rotateAngle,
        cropRect: String = this.cropRect,
        autoRect: String = this.autoCrop,
        filterMode: Int = this.filterMode,
        cropEnable: Boolean = this.cropEnabled,
        autoEnable: Boolean = this.autoCropEnabled
    ): Deferred<Unit>? {
        if (
            this.rotateAngle == rotateAngle
            && this.cropRect == cropRect
            && this.autoCrop == autoRect
            && this.filterMode == filterMode
            && this.cropEnabled == cropEnable
            && this.autoCropEnabled == autoEnable
        )
            return null
        logger.i("-- ${imageId} start process - ")
        this.filterMode = filterMode
        this.cropRect = cropRect
        this.autoCrop = autoRect
        this.rotateAngle = rotateAngle
        this.cropEnabled = cropEnable
        this.autoCropEnabled = autoEnable
        return taskScope.async {
            val cacheKey = cacheKeyFor()
            val cachedPath = cachePaths[cacheKey]
            val cachedFile = File(cachedPath ?: "")
            if (cachedPath != null && cachedFile.isFile && cachedFile.exists()) {
                updateResultPath(cachedPath)
                // The state is already 2, so only the retry counter can signal the image change.
                if (stateValue == 2) {
                    forceUpdate()
                }
                dispatchState(2)
                logger.i("-- ${imageId} end process had cache -- ")
            } else {
                // A cache miss resets the state to 1 before enqueuing, because advancedProcess()
                // runs only in that state.
                dispatchState(1)
                ImageTaskQueue.enqueue(this@ImageTask, false)
                logger.i("-- ${imageId} end process no cache -- ")
            }
        }
    }

    fun changeCropEnabled(enabled: Boolean) = process(cropEnable = enabled)

    fun changeAutoCropEnabled(enabled: Boolean) = process(autoEnable = enabled)

    /**
     * This logs the old filterMode, because process() assigns fm only afterwards.
     */
    fun reprocessWithFilter(fm: Int) {
        DocLogger.getLogger().i("advancedProcess param filterMode:$filterMode  ImageTask rotateAngle: $rotateAngle cropRect: $cropRect")
        process(filterMode = fm)
    }

    /**
     * The order is path, then cache under the full key, then state 2. dispatchState() then
     * persists the row with the final parameters.
     */
    private suspend fun successUpdate(path: String) {
        updateResultPath(path)
        val composeCacheKey = cacheKeyFor()
        updateImageCached(composeCacheKey, path)
        dispatchState(2)
    }

    suspend fun forceUpdate() {
        withContext(Dispatchers.Main) {
            retryCount.value = (retryCount.value ?: 0) + 1
        }
    }

    /**
     * Re-queues unconditionally, whatever the current state.
     */
    fun retry() {
        taskScope.launch {
            dispatchState(1)
            ImageTaskQueue.enqueue(this@ImageTask, false)
        }
    }

    /**
     * Polls every 300 ms until the copy has finished; restored pages pass at once. isUpdated is
     * cleared last, after dispatchState() may have set it.
     */
    suspend fun markSuccess(state: Int) {
        while (!isCopySourceCompleted) {
            logger.i("--- waiting imageTask copySourceCompleted -- ")
            delay(300L)
        }
        if (this.state.value != 2) {
            dispatchState(2)
        }
        updateSuccessState(state)
        isUpdated = false
    }

    /**
     * Returns the Result from DocNet.request unchanged, after tracking success, elapsed
     * milliseconds, file length, filter type and scene.
     */
    private suspend fun sendImageRequest(
        command: ImageCombineParamExt,
        file: File,
        scene: String,
        location: String
    ) = let {
        // 使用统一的请求方法
        val startTime = System.currentTimeMillis()
        val description = ImageCombine.Input.buildInput(location, GsonUtils.toJson(command), "", 1, scene)
        val combineResult = DocNet.request(description, "file", file)
        val costTime = System.currentTimeMillis() - startTime
        EventTracker.trackEvent(
            "DocScanTask",
            "convertResult", if (combineResult.isSuccess) "1" else "0",
            "convertTime", costTime.toString(),
            "fileSize", file.length().toString(),
            "filterType", command.filterType.toString(),
            "scene", scene
        )
        combineResult
    }

    /**
     * The name hashes a prefix, the current milliseconds, a random value from 0 to 99 and the
     * original base name, and keeps the original suffix. generateAdvancedPath() differs only in
     * its prefix.
     */
    fun generateCorrectPath(): String {
        val newPath = "${System.currentTimeMillis()}${Random.Default.nextInt(100)}"
        val fileName = HashUtil.hash("correct_" + newPath + "_" + DateFormatter.getBaseName(originPath)) +
            DateFormatter.getSuffix(originPath)
        return ZybDocCommon.imagesDirectory + File.separator + fileName
    }


    fun generateAdvancedPath(): String {
        val newPath = "${System.currentTimeMillis()}${Random.Default.nextInt(100)}"
        val fileName = HashUtil.hash("advanced_" + newPath + "_" + DateFormatter.getBaseName(originPath)) +
            DateFormatter.getSuffix(originPath)
        return ZybDocCommon.imagesDirectory + File.separator + fileName
    }

    /**
     * Keeps the current imageName as the tag. The Deferred from injectCache() is not awaited, so
     * the returned job can complete before the cache is updated.
     */
    fun applyMarkOp(newCorrectPath: String, newResultPath: String? = null): Deferred<Unit> {
        logger.i("applyMarkOp newCorrectPath:$newCorrectPath newResultPath:$newResultPath")
        return taskScope.async {
            updateCorrectPath(newCorrectPath, dispalyPath = imageName)
            newResultPath?.let { updateResultPath(it) }
            injectCache()
        }
    }

    /**
     * Each OutOfMemoryError doubles inSampleSize. Starting from 1 with 8 tries, this gives 1, 2, 4
     * and so on up to 128; after that the result is null. Data that cannot be decoded returns null
     * without a retry.
     */
    private fun decodeBitmapWithRetry(
        data: ByteArray,
        options: BitmapFactory.Options,
        maxRetries: Int
    ) = let {
        var bitmap: Bitmap? = null
        var retries = maxRetries

        while (retries > 0) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                break // 如果没有异常，跳出循环
            } catch (_: OutOfMemoryError) {
                // 内存不足，降低采样率再试一次
                options.inSampleSize *= 2
                retries--
            }
        }
        bitmap
    }

    /**
     * The scene lists the active steps. For example, a non-crop filter with cropEnabled on and
     * autoCropEnabled off gives "0,1". rotateFlag is always 1 here, and no location is sent.
     */
    private suspend fun filterRequest(compressedPath: String) {
        //通过压缩的图片进行调用
        val filter = mutableListOf<String>()
        if (filterMode != FilterType.CROP.modeValue) {
            filter.add("0")
        }
        if (cropEnabled) {
            filter.add("1")
        }
        if (autoCropEnabled) {
            filter.add("2")
        }
        val command = ImageCombineParamExt(filterType = filterMode).also { it.rotateFlag = 1 }
        sendImageRequest(command, File(compressedPath), filter.joinToString(separator = ","), "")
            .onSuccess { result ->
                handleCombineResult(result)
            }.onFailure {
                EventTracker.trackEvent("DocScanTaskFailed", "reason", it.stackTraceToString())
                dispatchState(3)
            }
    }

    /**
     * Joins the six values and hashes them. For example, filterMode 4 with "none", "none", 0.0,
     * false, false gives "4_none_none_0.0_false_false". The autoCrop slot holds cropEnabled, and
     * locationSetting holds autoCropEnabled.
     */
    private fun cacheKeyFor(
        filterMode: Int = this.filterMode,
        correctMode: String = this.cropRect,
        cropList: String = this.autoCrop,
        rc: Float = this.rotateAngle,
        autoCrop: Boolean = this.cropEnabled,
        locationSetting: Boolean = this.autoCropEnabled
    ) = let {
        val cacheKey =
            "$filterMode" + "_" + correctMode + "_" + cropList + "_" + rc + "_" + autoCrop + "_" + locationSetting
        DocLogger.getLogger().i("buildCacheKey factor: $cacheKey")
        HashUtil.hash(cacheKey)
    }

    /**
     * "all" in either field sends the full-image rectangle built from the original's size.
     * Otherwise cropRect takes precedence over autoCrop, and with both "none" the location is
     * empty.
     */
    private fun resolveLocation() = let {
        if (cropRect == "all" || autoCrop == "all") {
            buildCropRectJson(readImageSize(originPath))
        } else if (cropRect != "none") {
            cropRect
        } else if (autoCrop != "none") {
            autoCrop
        } else {
            ""
        }
    }

    fun resolveSourcePath() = if (resultPathValue.isNotEmpty() && File(resultPathValue).exists()) resultPathValue else originPath

    /**
     * Registers the existing result and corrected files under the keys that process() and
     * advancedProcess() look up, deleting files they replace.
     */
    private fun injectCache(): Deferred<Unit> {
        return taskScope.async {
            if (resultPathValue.isNotEmpty() && File(resultPathValue).exists()) {
                val filter = cacheKeyFor()
                updateImageCached(filter, resultPathValue)
            }
            if (correctPathValue.isNotEmpty() && File(correctPathValue).exists()) {
                val filter = cacheKeyFor(FilterType.CROP.modeValue, autoCrop = false, locationSetting = false)
                updateImageCached(filter, correctPath)
            }
        }
    }

    /**
     * Keeps only entries that point at the current result or corrected file; every other entry's
     * file is deleted and the entry removed through the map's iterator.
     */
    suspend fun removeCachedImage() {
        val iter = cachePaths.iterator()
        iter.forEach {
            val imagePath = it.value
            val rPath = resultPath
            val cPath = correctPath
            if (imagePath != rPath && imagePath != cPath) {
                DocCacheManager.deleteFile(imagePath)
                logger.i("removeCachedImage imagePath:${imagePath} resultPath:${rPath} correctPath:${cPath}")
                iter.remove()
            }
        }
    }

}
