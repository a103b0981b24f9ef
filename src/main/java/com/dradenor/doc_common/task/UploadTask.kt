/*
 * Runs one upload job at a time on its own coroutine scope and exposes the outcome as a Deferred
 * Result of a string, along with a percent LiveData. uploadImages works through the beans that
 * have no cosKey or are dirty. A bean with no corrected file is copied, rotated and sent to the
 * ImageCombine request, which returns its key and corrected image; a bean that is already
 * corrected goes through the multipart uploader. uploadPdf sends one file through that same
 * uploader. Both paths map byte progress onto percentData, limited by progressRatio, and callers
 * read the job through await, getResult, isActive or cancel after starting it.
 */
package com.dradenor.doc_common.task

import logging.Logger
import utils.BitmapUtils
import utils.FileUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.model.net.v1.ImageCombine
import com.dradenor.doc_common.common.model.net.v1.ImageCombineParamExt
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.DocDecoder
import com.dradenor.gson.GsonUtils
import com.dradenor.multipart_upload.ZybFileUploader
import com.dradenor.multipart_upload.task.MuUploadTask
import com.dradenor.multipart_upload.utils.FileCodec
import com.dradenor.multipart_upload.http.RequestProgressListener
import com.dradenor.multipart_upload.http.UploadProgressManager
import uploadhandle.UploadHandle
import uploadlistener.UploadProgressListener
import uploadlistener.UploadResultCallback
import uploader.UploadResult
import uploader.UploadScope
import uploader.UploadProgress
import tracking.EventTracker
import mathutil.IntMath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.random.Random
import java.io.File

/**
 * 上传文件任务，支持批量图片上传、PDF文件上传，上传前自动矫正图片
 */
class UploadTask {

    private val logger = Logger.create("UploadTask")
    /**
     * Created lazily, on the first upload call that launches into it.
     */
    private val executeScope by lazy { UploadScope() }
    /**
     * Written only by uploadPdf, once the uploader returns a result, whether or not that upload
     * succeeded.
     */
    var uploadHandle: UploadHandle? = null
        private set
    /**
     * Holds only the latest job, because each upload call replaces it; await, getResult, cancel
     * and isActive all act on that job.
     */
    private var executeJob: Deferred<Result<String>>? = null

    // 批量上传图片
    fun uploadImages(imageBeans: List<ImageBean>, type: ConvertType): Unit {
        // The block's last expression is the Result; on success it joins the cosKey of every bean
        // in imageBeans, including ones skipped as already uploaded, in input order.
        executeJob = executeScope.async {
            logger.log("--- uploadImages start --- ")
            // Suspends until percent is reset to 0 on the main thread, before any size measuring
            // starts.
            syncUpdatePercent(0)
            // 过滤已上传图片
            val pendingBeans = imageBeans.filter { it.cosKey.isEmpty() || it.dirty }

            // 所有图片大小总和，用来估算实时上传进度
            var totalLength = 0L
            // The estimate counts only files that exist; measureImageSize may use a decoded size
            // rather than the file's length.
            pendingBeans.onEach {
                File(it.path).takeIf { it.exists() }?.apply {
                    totalLength += measureImageSize(it)
                }
            }
            // Bytes reported so far for the whole batch, so the percent keeps rising across images
            // instead of restarting at each one.
            var lastCountLength = 0L
            var correctFailed = false

            // Images run one after another, because each branch suspends until its request ends;
            // index is used only to name the convert request.
            loop@ for ((index, it) in pendingBeans.withIndex()) {
                val result = if (it.hasCorrectFile()) {
                    upload(it, lastCountLength, totalLength)
                } else
                    correct(index, it, lastCountLength, totalLength, type)
                // 识别和上传失败，直接返回
                if (!result.first) {
                    // The first failure stops the loop, and later images are not tried; beans
                    // finished earlier keep the cosKey they were given.
                    correctFailed = true
                    break@loop
                }
                // Both running totals come back from the branch, so the next image continues from
                // the adjusted counts.
                lastCountLength = result.second
                totalLength = result.third

                try {
                    // Tracking errors are swallowed so they cannot fail an upload.
                    EventTracker.track("uploadTaskUploadImages",
                        "uploadState",
                        "1")
                } catch (tr: Throwable) {
                }
            }
            if (correctFailed) {
                logger.log("--- uploadImages failure end --- ")
                Result.failure(Exception("uploadImages failure"))
            } else {
                logger.log("--- uploadImages success end --- ")
                Result.success(imageBeans.joinToString(separator = ",") { it.cosKey })
            }
        }
    }

    // 上传PDF
    fun uploadPdf(path: String): Unit {
        executeJob = executeScope.async {
            // An empty path or a missing file fails at once, without touching the percent.
            val result = if (path.length <= 0 || !File(path).exists()) {
                logger.log("--- uploadPdf failure --- ")
                Result.failure<String>(Exception("upload failure"))
            } else {
                logger.log("--- uploadPdf start --- ")
                syncUpdatePercent(0)
                // If createTask returns null, syncUpload yields a failed Result.
                val uploadRes = syncUpload(ZybFileUploader.createTask(path)?.apply {
                    setProgressListener(PdfProgressCallback(this@UploadTask))
                })
                // The outer Result fails only for a null task; the uploader's own isSuccess
                // decides the final outcome.
                if (uploadRes.isSuccess){
                    val result = uploadRes.getOrThrow()
                    uploadHandle = result.getHandle()
                    if (result.isSuccess()) {
                        logger.log("--- uploadPdf success --- ")
                        Result.success(result.getFileKey())
                    }else{
                        logger.log("--- uploadPdf failure --- ")
                        Result.failure(Exception("upload failure"))
                    }
                }else{
                    logger.log("--- uploadPdf failure --- ")
                    Result.failure(Exception("upload failure"))
                }
            }
            result
        }
    }

    // 上传进度百分比
    private val percentData = MutableLiveData(0)
    val percent: LiveData<Int> = percentData

    /**
     * Suspends until the latest job ends; a cancelled job makes deferred.await throw instead of
     * returning.
     */
    suspend fun await(): Result<String> {
        val deferred = executeJob ?: return Result.failure(Exception("execute upload method first"))
        return deferred.await()
    }

    fun cancel() {
        // Does nothing if no upload has been started.
        executeJob?.cancel()
    }

    fun getResult(): Result<String> {
        val deferred = executeJob ?: return Result.failure(Exception("execute upload method first"))
        return try {
            // getCompleted throws while the job is still running or after it was cancelled, and
            // both cases map to the same failure.
            deferred.getCompleted()
        }catch (e: Exception) {
            Result.failure(Exception("upload task maybe is canceled"))
        }
    }

    fun isActive(): Boolean {
        // False before any upload and once the latest job has finished or been cancelled.
        return executeJob?.isActive ?: false
    }


    // 同步图像处理
    private suspend fun correct(index: Int, imageBean: ImageBean, lastCountLength: Long, totalLength: Long, type: ConvertType): Triple<Boolean, Long, Long>{

        // 复制到新位置
        logger.log("--- uploadAndCorrect start image: ${imageBean.imageId} --- ")
        // The original file is left untouched; rotation and the server's corrected image are
        // written to a fresh copy under imagesDirectory.
        val sourceFile = File(imageBean.path)
        val targetPath = buildCorrectPath(imageBean.path)
        FileUtils.copyFile(sourceFile, File(targetPath))

        // 根据偏转角度旋转图片
        val correctPath = targetPath
        // The bean's progress is used as a rotation angle in degrees, and zero skips rotation.
        rotateImage(correctPath, imageBean.progress)

        val correctFile = File(correctPath)
        val carriedOutCode = FilterType.CROP.modeValue
        val lastImageCombineParamExt = ImageCombineParamExt(filterType = carriedOutCode)

        // 旋转过为1，未旋转为0
        lastImageCombineParamExt.rotateFlag = if (imageBean.progress == 0f) 0 else 1
        // Sent as the first argument to ImageCombine.Input.buildInput, alongside the JSON of the
        // CROP params.
        val locationX = imageBean.displayCrop

        logger.log("uploadAndCorrect start location: $locationX")
        val queryString = GsonUtils.toJson(lastImageCombineParamExt)
        val fileLength = correctFile.length()
        // 图片期望大小
        var newCountLength = lastCountLength
        // The total drops this file's length and the listener adds back the request's
        // contentLength. Example: total 1000 and file 300 give 700; a reported contentLength of
        // 320 makes it 1020, and later callbacks add nothing once it reaches 1000.
        var realTotalLength = totalLength - fileLength
        // The index and timestamp keep this id distinct, so the listener in the shared
        // UploadProgressManager only matches this request.
        val requestIdentifier = "convert_${index}_${System.currentTimeMillis()}"
        UploadProgressManager.addListener(requestIdentifier, object : RequestProgressListener {

            override fun onProgress(requestId: String, delta: Long, bytesWritten: Long, contentLength: Long) {
                // 累加上传文件的大小，达到动态修改进度的目的
                if (realTotalLength < totalLength) realTotalLength += contentLength
                newCountLength += delta
                // The ratio is bounded by progressRatio before scaling. Example: 510 of 1020 gives
                // 0.5, which becomes 50.
                val uploadPercent = (IntMath.coerceAtMost(newCountLength.toFloat() / realTotalLength, progressRatio) * 100).toInt()
                logger.log(
                    "uploadAndCorrect requestId:"
                            + requestId
                            + " requestIdentifier: "
                            + requestIdentifier
                            + " delta: "
                            + delta
                            + " bytesWritten:"
                            + bytesWritten
                            + " contentLength:"
                            + contentLength
                            + "  fileLength:"
                            + fileLength
                            + " newCountLength: "
                            + newCountLength
                            + " realTotalLength:"
                            + realTotalLength
                            + " totalLength: "
                            + totalLength
                            + " uploadPercent:"
                            + uploadPercent
                )


                // Pushes only jumps of more than 5 points over the current value, so small steps
                // and decreases are dropped.
                if (uploadPercent - (percentData.value ?: 0) > 5) {
                    updatePercent(uploadPercent)
                }
            }
        })
        // 识别矫正图片
        val requestRes = DocNet.request(
            ImageCombine.Input.buildInput(locationX, queryString, "", type.type + 1, "0"),
            "file",
            correctFile
        )

        // runCatching keeps a tracking error from affecting the result.
        runCatching {
            EventTracker.track("ImageCombine", "correctResult", (if (requestRes.isSuccess) "1" else "0"))
        }
        // On success, cosKey comes from resultPid and name from tags; the decoded image then
        // overwrites the copy, and updateCorrect records that path on the bean.
        if (requestRes.isSuccess) {
            val res = requestRes.getOrThrow()
            imageBean.cosKey = res.resultPid
            imageBean.name = res.tags
            FileUtils.writeFile(correctPath, decodeBase64Image(res.img))
            imageBean.updateCorrect(correctPath)

        }
        // Removed on both success and failure so the shared manager does not keep stale listeners.
        UploadProgressManager.removeListener(requestIdentifier)
        logger.log("uploadAndCorrect end correctResult: $requestRes")
        return Triple(requestRes.isSuccess, newCountLength, realTotalLength)
    }


    // 矫正后再上传
    private suspend fun upload(imageBean: ImageBean, lastCountLength: Long, totalLength: Long): Triple<Boolean, Long, Long>{

        logger.log("--- only upload start image: ${imageBean.imageId} --- ")

        // Uploads the stored corrected file, not the original path.
        val realImage = File(imageBean.correctPath)
        var newCountLength = lastCountLength
        // Same total adjustment as in correct: the file's length is swapped for the uploader's
        // reported content length.
        var realTotalLength = totalLength - realImage.length()

        val uploadRes = syncUpload(ZybFileUploader.createTask(imageBean.correctPath)?.apply {
            // 上传动态进度监听
            setProgressListener(object : UploadProgressListener {
                override fun onProgress(progress: UploadProgress) {
                    // 累加上传文件的大小，达到动态修改进度的目的
                    if (realTotalLength < totalLength) realTotalLength += progress.getContentLength()
                    newCountLength += progress.getDelta()

                    val uploadPercent = (IntMath.coerceAtMost(newCountLength.toFloat() / realTotalLength, progressRatio) * 100).toInt()
                    if (uploadPercent - (percentData.value ?: 0) > 5) {
                        updatePercent(uploadPercent)
                    }
                }
            })
        })
        // A null task or an upload the uploader marks as failed leaves cosKey unchanged and
        // returns false.
        if (uploadRes.isSuccess) {
            val res = uploadRes.getOrThrow()
            if (res.isSuccess()) {
                imageBean.cosKey = res.getFileKey()
            }
        }
        logger.log("--- only upload end image: ${imageBean.imageId} isSuccess:${uploadRes.getOrNull()?.isSuccess() ?: false} --- ")

        return Triple(uploadRes.getOrNull()?.isSuccess() ?: false, newCountLength, realTotalLength)
    }

    // 上传动态进度
    fun updatePercent(newPercentValue: Int){
        // LiveData.value may only be set on the main thread, so background callbacks launch the
        // update on Main instead.
        if (Looper.myLooper() != Looper.getMainLooper()) { //若为子线程,禁止更改界面
            executeScope.launch(Dispatchers.Main) {
                percentData.value = newPercentValue
            }
        } else {
            percentData.value = newPercentValue
        }

    }

    private suspend fun syncUpdatePercent(newPercentValue: Int){
        // Unlike updatePercent, this suspends the caller until the value is set.
        return withContext( Dispatchers.Main) {
            percentData.value = newPercentValue
        }
    }

    // 上传进度的最大比例
    private val progressRatio = 0.98f

    // PDF文件上传动态进度监听
    private class PdfProgressCallback(private val task: UploadTask) : UploadProgressListener {
        override fun onProgress(progress: UploadProgress) {
            // Uses the uploader's own fraction, scaled after the progressRatio bound (for example
            // 0.5 becomes 50); unlike the image path, every callback is pushed.
            val uploadPercent = (IntMath.coerceAtMost(progress.getPercent(), task.progressRatio) * 100).toInt()
            task.updatePercent(uploadPercent)
        }
    }

    // 挂起等待上传任务结束
    private suspend fun syncUpload(uploadTask: MuUploadTask?): Result<UploadResult>{
        // Bridges the callback into a suspension; the callback is set before start, and a null
        // task resumes immediately with a failure.
        return suspendCancellableCoroutine { cont ->
            if (uploadTask != null) {
                uploadTask.setResultCallback(object : UploadResultCallback {
                    override fun onResult(result: UploadResult) {
                        cont.resume(Result.success(result), null)
                    }

                })
                uploadTask.start()
            } else {
                cont.resume(Result.failure(Exception("uploadTask is null")), null)
            }
        }
    }

    // ---------- 工具 ----------

    private fun buildCorrectPath(path: String): String {
        // Milliseconds followed by a random 0–99 keep names apart when copies are made within the
        // same millisecond.
        val imageId = System.currentTimeMillis().toString() + Random.nextInt(100)
        val correctName = "correct_${imageId}_${DateFormatter.getBaseName(path)}"
        // The encoded name keeps the source file's suffix.
        val correctPath = FileCodec.encodeName(correctName) + DateFormatter.getSuffix(path)
        return ZybDocCommon.imagesDirectory + File.separator + correctPath
    }

    /**
     * The measured size feeds only the progress estimate, never the upload itself.
     */
    private fun measureImageSize(imageBean: ImageBean): Long {
        var totalLength = 0L
        val correctFile = File(imageBean.path)
        if(imageBean.sourcePath.isNullOrEmpty()) {
            try {
                val newImageBean = imageBean
                // Beans without a sourcePath are measured by the length of the file
                // DocDecoder.decode returns; any exception falls back to the raw file length.
                val fileSize = DocDecoder.decode(newImageBean.path, 2560, 2560, 409600).length()
                logger.log("--- uploadImages success end realSize:${fileSize / 1024f} --- ")
                totalLength += fileSize
            } catch (e: Exception) {
                e.printStackTrace()
                totalLength += correctFile.length()
                logger.log("--- uploadImages failure end :${e.message} --- ")

            }
        }else{
            totalLength += correctFile.length()
        }
        return totalLength
    }

    // 处理base64返回为字节数组
    // 数据格式 "data:image/jpeg;base64," + base64;
    private fun decodeBase64Image(img: String): ByteArray {
        return try {
            var source = img
            // Keeps the part after the first comma, so "data:image/jpeg;base64,AAA" decodes "AAA";
            // without a payload after the comma, the whole string is decoded.
            if (img.startsWith("data:image")) {
                val split = img.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                source = if (split.size > 1) split[1] else img
            }
            Base64.decode(source, Base64.DEFAULT)
        } catch (e: Exception) {
            // If Base64 decoding throws, the raw string's bytes are written instead.
            img.encodeToByteArray()
        }
    }

    private fun rotateImage(correctPath: String, angle: Float) {
        // 旋转图片
        if(angle != 0f) {
            try{
                val correctFile = File(correctPath)
                if (correctFile.exists()) {
                    // A sample size of 1 decodes at full resolution, so the rotated copy keeps its
                    // size.
                    val options = BitmapFactory.Options().apply { inSampleSize = 1 }
                    val source = BitmapFactory.decodeFile(correctPath, options)
                    if (source != null) {
                        val matrix = Matrix().apply { postRotate(angle) }
                        val resultBitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                        // Overwrites the copy in place at quality 100; both bitmaps are then
                        // recycled.
                        BitmapUtils.saveBitmap(resultBitmap, correctFile, 100)
                        source.recycle()
                        resultBitmap.recycle()
                    }
                }
            }catch (e: Exception) {
                // On any error the copy stays unrotated and the convert request still goes ahead.
                e.printStackTrace()
            }
        }
    }

}
