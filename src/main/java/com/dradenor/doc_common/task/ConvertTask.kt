/*
 * Runs one conversion session for a list of page images, or for a PDF opened from a Uri. The
 * session goes through upload, a server-side check and submit, polling and saving the result
 * locally, and each stage is published as a ConvertState through LiveData. syncStart drives the
 * flow: it splits the PDF into pages and starts copying the originals in the background. It then
 * picks whole-PDF or per-image upload, uploads through ConvertTaskHolder and hands the file key to
 * convert, which runs submitFlow and then polls with ConvertTimer. markSuccess writes the
 * ScanEntity and ImageEntity rows, and destroy cleans up and cancels executeScope, the scope that
 * runs all background work. Mutable state such as imageList, docName, convertTag, the
 * pendingPreview cache and uploadTaskState is shared between these coroutines.
 */
package com.dradenor.doc_common.task

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import appcontext.AppContextHolder as AppContext
import com.baidu.homework.common.net.NetError
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertPreview
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSubmit
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSubmitCheck
import com.dradenor.doc_common.common.model.net.v1.ImageCombine
import com.dradenor.doc_common.common.model.net.v1.ImageCombineParamExt
import com.dradenor.doc_common.data.ConvertFileType
import com.dradenor.doc_common.data.ConvertReporter
import com.dradenor.doc_common.data.ConvertRequest
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.data.SupportFileType
import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.pdf.PdfReader
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.IdGenerator
import com.dradenor.doc_common.util.ScanCache
import com.dradenor.gson.GsonUtils
import fileutil.UriFileUtil
import utils.FileUtils
import java.io.File
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import tracking.EventTracker as StatLogger
import toast.ToastUtils as ToastUtil

/**
 * 抽象扫描任务，对应一个转换会话。
 */
abstract class ConvertTask {
    private val logger: Logger = Logger.getLogger("ConvertTask")

    /**
     * Lazily created on first use; destroy() cancels it at the end of its own coroutine, and after
     * that, coroutines launched through start, restart or updateState do not run their bodies.
     */
    private val executeScope by lazy { TaskScope() }
    /**
     * Collects timings, the current step (1 start, 2 upload, 3 convert), the file type and an
     * error message for reporting; report() is called only on upload failure.
     */
    internal val uploadTaskState: ConvertTaskState = ConvertTaskState()
    /**
     * Set once PDF pages are in imageList, either by splitPdfToImages or by setSelection; while
     * true, splitPdfToImages does not split again.
     */
    internal val activeFlag = AtomicBoolean(false)
    /**
     * Starts true; asyncCopyOriginImages sets it false only while there are pages to copy, and
     * sets it back to true when its loop ends.
     */
    internal val originCopyDone = AtomicBoolean(true)
    @Volatile
    protected var docName: String = ""
    @Volatile
    protected var convertTag: String = ""
    /**
     * Absolute path of the local copy of the Uri's document; empty until getFilePath or
     * setSelection fills it, then returned as is.
     */
    private var copyPath: String = ""
    /**
     * Label for the saved record: the preview tag after a successful conversion, or the greatest
     * page name after a failure.
     */
    protected var scanTag: String = ""
    /**
     * Key of the ScanEntity row and owner id of every ImageEntity row written by markSuccess.
     */
    private val localId: String
    private val imageList: CopyOnWriteArrayList<ImageBean>
    private val stateLive: MutableLiveData<ConvertState>
    /**
     * True for tasks built from stored data; it is only read by isReady.
     */
    private val readyFlag: AtomicBoolean
    private val stateLiveData: LiveData<ConvertState>
    private val hasDbTag: Boolean // 是否来自数据库
    @Volatile
    private var destroyed = false
    private var imageUri: Uri? = null
    /**
     * Time in milliseconds and result of the last preview request; getPreviewInfo reuses it, and
     * convert() clears it when a new conversion id arrives.
     */
    protected var pendingPreview: Pair<Long, Result<DxappDocconvertPreview>>? = null
    @Volatile
    var pdfPageCount = 0
        private set

    /**
     * New session: fresh id, state UNKNOWN so syncStart runs the whole pipeline, and not marked as
     * stored, ready or destroyed.
     */
    constructor(imageBeans: List<ImageBean>, uri: Uri?) {
        this.localId = generateLocalId()
        this.imageList = CopyOnWriteArrayList(imageBeans)
        this.stateLive = MutableLiveData(ConvertState.UNKNOWN)
        this.readyFlag = AtomicBoolean(false)
        this.stateLiveData = stateLive
        this.hasDbTag = false
        this.destroyed = false
        this.imageUri = uri
    }

    /**
     * Restores a task with a known state; ready, from-db and destroyed all follow isFromDb. With
     * CONVERT_SUCCESS, syncStart only checks expiry and refreshes the result.
     */
    constructor(
        localId: String,
        name: String,
        imageBeans: List<ImageBean>,
        uri: Uri?,
        dbTag: String,
        isFromDb: Boolean,
        convertState: ConvertState
    ) {
        this.localId = localId
        this.imageList = CopyOnWriteArrayList(imageBeans)
        this.stateLive = MutableLiveData(convertState)
        this.readyFlag = AtomicBoolean(isFromDb)
        this.stateLiveData = stateLive
        this.docName = name
        this.convertTag = dbTag
        this.hasDbTag = isFromDb
        this.destroyed = isFromDb
        this.imageUri = uri
    }

    /**
     * A finished stored document with no source Uri: the state is CONVERT_SUCCESS and, since
     * imageUri stays null, getConvertFileType always gives IMAGE.
     */
    constructor(
        localId: String,
        name: String,
        imageBeans: List<ImageBean>,
        dbTag: String
    ) {
        this.localId = localId
        this.imageList = CopyOnWriteArrayList(imageBeans)
        this.stateLive = MutableLiveData(ConvertState.CONVERT_SUCCESS)
        this.readyFlag = AtomicBoolean(true)
        this.stateLiveData = stateLive
        this.docName = name
        this.convertTag = dbTag
        this.hasDbTag = true
        this.destroyed = true
    }

    private fun generateLocalId(): String {
        // The generator's input is the prefix plus the current time in milliseconds.
        return IdGenerator.generate("zyb_scan_${System.currentTimeMillis()}")
    }

    private fun cancelScope() {
        // Any exception from cancelling is swallowed, so destroy() always finishes its cleanup.
        runCatching { executeScope.cancel() }
    }

    /**
     * An abort set through updateState is seen here; submitFlow calls this before each network
     * call and returns early with the reporter set to CONVERT_ABORT.
     */
    private fun checkAborted(reporter: ConvertReporter): Boolean {
        val current = stateLive.value
        if (current == ConvertState.CONVERT_ABORT) {
            reporter.setState(ConvertState.CONVERT_ABORT)
            return true
        }
        return false
    }

    abstract fun getConvertType(): ConvertType

    abstract fun getFileTypeLabel(): String

    /**
     * 添加图片到当前任务。
     */
    fun addImage(imagePath: String) {
        // The new page's index is the size before adding, e.g. 3 pages give index 3. The upload
        // percent of the current file type's upload task is reset, because the page set changed.
        val item = ImageBean(imagePath, index = imageList.size)
        imageList.add(item)
        ConvertTaskHolder.getUploadTask(getConvertFileType())?.updatePercent(0)
    }

    open fun buildAdvancedPath(originPath: String): String {
        // raw is the time in milliseconds followed by a random 0..99. The name is the generated id
        // of "advanced_", raw and the original base name, plus the original suffix, so the image
        // keeps its extension.
        val raw = "${System.currentTimeMillis()}${Random.nextInt(100)}"
        val name = IdGenerator.generate("advanced_${raw}_${DateFormatter.getBaseName(originPath)}") +
            DateFormatter.getSuffix(originPath)
        return "${ZybDocCommon.imagesDirectory}${File.separator}$name"
    }

    /**
     * With an empty tag, isDocExpired returns true, and the next getPreviewInfo call goes to the
     * network.
     */
    fun resetPendingPreview() {
        convertTag = ""
        pendingPreview = null
    }

    /**
     * 移除指定位置的图片。
     */
    fun removeImageAt(index: Int) {
        // Throws for an index out of range; the remaining beans keep their old index fields. The
        // state goes back to UNKNOWN so that the next syncStart runs the whole pipeline, and the
        // page's database row and its three cached files are deleted on IO.
        val removed = imageList.removeAt(index)
        updateState(ConvertState.UNKNOWN)
        executeScope.launch(Dispatchers.IO) {
            ZybDocCommon.database.imageDao().deleteById(removed.imageId)
            DocCacheManager.deleteFile(removed.sourcePath)
            DocCacheManager.deleteFile(removed.correctPath)
            DocCacheManager.deleteFile(removed.advancedPath)
        }
    }

    fun isDestroyedFlag(): Boolean = destroyed

    open fun previewDocs(): List<String> {
        // Read only from the cached preview, so it is empty before any preview request or after a
        // failed one.
        return pendingPreview?.second?.getOrNull()?.previewDocs ?: emptyList()
    }

    /**
     * Returns the live list itself, so additions by subclasses change this task's pages.
     */
    protected fun getImageList(): CopyOnWriteArrayList<ImageBean> = imageList

    /**
     * 获取图片列表。
     */
    fun getImages(): List<ImageBean> = imageList

    /**
     * 获取任务 ID。
     */
    fun getDocId(): String = localId

    /**
     * 获取源文件名。
     */
    fun getFileName(): String = docName

    /**
     * 获取转换文档标识。
     */
    fun getTag(): String = convertTag

    fun getImageUri(): Uri? = imageUri

    fun isReady(): Boolean = readyFlag.get()

    fun isFromDb(): Boolean = hasDbTag

    /**
     * 获取状态 LiveData。
     */
    fun getStateLive(): LiveData<ConvertState> = stateLiveData

    /**
     * 获取上传进度 LiveData。
     */
    fun getUploadLive(): LiveData<Int> {
        // Without an upload task, a new LiveData holding 0 is returned; nothing updates it later.
        return ConvertTaskHolder.getUploadTask(getConvertFileType())?.percent
            ?: MutableLiveData(0)
    }

    fun getConvertFileType(): ConvertFileType {
        // PDF upload needs a WORD conversion, a source Uri and exactly pdfPageCount pages. For
        // example, 5 split pages with pdfPageCount 5 go on to the check, but one added photo makes
        // 6 against 5, which gives IMAGE.
        if (getConvertType() == ConvertType.WORD && imageUri != null && imageList.size == pdfPageCount) {
            // 全部为未旋转、未编辑的 PDF 页面时按 PDF 上传
            val changed = imageList.firstOrNull { !(it.fromPdf && it.progress == 0.0f && !it.cropped) }
            // changed is the first page that is not an untouched PDF page (from the PDF, progress
            // 0, not cropped); when there is none, the original file can be uploaded unchanged.
            if (changed == null) {
                return ConvertFileType.PDF
            }
        }
        return ConvertFileType.IMAGE
    }

    internal fun getScanType(): Int {
        // Values stored in ScanEntity.type; they differ from the numbers submitFlow sends to the
        // server for the same types.
        return when (getConvertType()) {
            ConvertType.EXTRACT_TEXT -> 2
            ConvertType.EXCEL -> 3
            else -> 1
        }
    }

    internal fun resolveDocName(type: ConvertFileType): String {
        // Only an empty name is filled, so a name set by the user or by setSelection is kept.
        if (docName.isEmpty()) {
            if (type == ConvertFileType.PDF) {
                // For PDFs the name is the source file name without its extension; resolveFileName
                // returns null only when there is no Uri, and then a fixed fallback is used.
                docName = resolveFileName() ?: "\u672a\u77e5\u6587\u4ef6"
            } else {
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                // Calendar months start at 0, so 1 is added; each part is padded to two digits,
                // e.g. month 3 becomes "03".
                val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                val hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
                val minute = String.format("%02d", calendar.get(Calendar.MINUTE))
                val second = String.format("%02d", calendar.get(Calendar.SECOND))
                // The name is the label, then year, month and day joined without separators, then
                // "-", then hour, minute and second, each followed by fixed text.
                docName = getFileTypeLabel() + year + month + day + "-" + hour + "\u65f6" + minute + "\u5206" +
                    second + "\u79d2"
            }
        }
        return docName
    }

    private fun resolveFileName(): String? {
        if (docName.isEmpty()) {
            val uri = imageUri
            if (uri != null) {
                // The DocumentFile name is preferred; UriFileUtil is used when DocumentFile or its
                // name is null. As a side effect, docName is set to the name without its
                // extension.
                val documentFile = DocumentFile.fromSingleUri(AppContext.getApplication(), uri)
                val name = documentFile?.name ?: UriFileUtil.getFileName(uri)
                docName = removeExtension(name)
                return docName
            }
        }
        return null
    }

    private fun removeExtension(name: String): String {
        // Only the last dot counts: "a.b.pdf" gives "a.b", a name without a dot is unchanged, and
        // ".pdf" gives an empty string.
        val index = name.lastIndexOf(".")
        if (index != -1) {
            return name.substring(0, index)
        }
        return name
    }

    private fun decodeImage(data: String): ByteArray {
        return try {
            var decode = data
            if (data.startsWith("data:image")) {
                // 去掉 data URI 前缀
                val parts = data.split(",").dropLastWhile { it.isEmpty() }
                if (parts.size > 1) {
                    decode = parts[1]
                }
            }
            Base64.decode(decode, Base64.DEFAULT)
        } catch (e: Exception) {
            // If Base64.decode throws on bad input, the string's own bytes are written instead.
            data.toByteArray()
        }
    }

    internal fun markTaskStart() {
        // The start time is kept from the first call, so a restart does not reset it.
        if (uploadTaskState.startTime <= 0L) {
            uploadTaskState.startTime = System.currentTimeMillis()
        }
        uploadTaskState.setStep(1)
    }

    internal fun applyUploadRecord(task: UploadTask?) {
        // The upload keeps no record of its own: its step is counted, multipart upload (mode 1).
        if (task == null) return
        // Applied only when a ConvertTaskHolder upload task existed; a null task leaves the step
        // and mode as they were.
        uploadTaskState.setStep(2)
        uploadTaskState.setUploadMode(1)
    }

    internal fun asyncCopyOriginImages(list: List<ImageBean>) {
        executeScope.launch {
            // Only pages without a sourcePath are copied. PDF pages already have one, so they are
            // skipped.
            val imageBeanList = list.filter { it.sourcePath.isEmpty() }
            //有待复制的图片时，标记复制未完成
            if (imageBeanList.isNotEmpty()) {
                originCopyDone.set(false)
                logger.info("--- asyncCopyOriginImages start --- ")
            }
            //逐个复制源图片
            for (imageBean in imageBeanList) {
                imageBean.copyOrigin()
            }
            // Set even when the list was empty, so the flag ends true after every run.
            originCopyDone.set(true)
            logger.info("--- asyncCopyOriginImages end --- ")
        }
    }

    internal fun asyncAdvanceImages(list: List<ImageBean>) {
        logger.i("--- asyncAdvanceImages start --- ")
        executeScope.launch {
            // Pages that already have an advancedPath, such as split PDF pages, are skipped; the
            // others are processed one after another.
            val imageBeanList = list.filter { it.advancedPath.isEmpty() }
            //高级处理图片。
            for (imageBean in imageBeanList) {
                advanceImage(imageBean)
            }
            logger.info("--- asyncAdvanceImages end --- ")
        }
    }

    internal suspend fun advanceImage(bean: ImageBean) {
        val originPath = bean.resolvePath()
        // Automatic filter with the rotate flag on; scene "0" and an empty location are sent with
        // the file.
        val ext = ImageCombineParamExt(filterType = FilterType.AUTO.modeValue)
        ext.rotateFlag = 1
        val result = sendImageRequest(ext, File(originPath), "0", "")
        runCatching {
            // A failure in the event logger is swallowed, so processing goes on.
            StatLogger.instance.onEvent("ImageCombine", "filterResult", if (result.isSuccess) "1" else "0")
        }
        // On failure the bean is unchanged, keeps an empty advancedPath, and is later sent with
        // mode "1".
        result.onSuccess {
            val advancedPath = buildAdvancedPath(originPath)
            FileUtils.writeFile(advancedPath, decodeImage(it.img))
            bean.updateAdvanced(advancedPath)
            // The returned tags become the page name; syncStart later sends these names as the
            // conversion tags, and they also feed scanTag.
            bean.name = it.tags
        }
    }

    private suspend fun sendImageRequest(
        ext: ImageCombineParamExt,
        file: File,
        sceneList: String,
        location: String
    ): Result<ImageCombine> {
        val input = ImageCombine.Input.buildInput(
            location, GsonUtils.toJson(ext), "", getConvertType().type + 1, sceneList
        )
        return DocNet.request(input, "file", file)
    }

    fun getFilePath(): String {
        // The first call with a Uri copies the document into docDirectory and remembers the path;
        // later calls return the same path.
        if (copyPath.isEmpty()) {
            val uri = imageUri
            if (uri != null) {
                val application = AppContext.getApplication()
                val dir = ZybDocCommon.docDirectory
                // resolveFileName gives a name only while docName is empty. If docName is already
                // "report", this yields null and the file becomes zyb_scan_<ms>.pdf.
                var name = resolveFileName()?.let { File(it).name }
                if (name.isNullOrEmpty() || name == "." || name == "..") {
                    name = "zyb_scan_${System.currentTimeMillis()}.pdf"
                }
                docName = name
                val copyFile = File(dir + File.separator + name)
                // An existing file with the same name is reused without copying.
                if (!copyFile.exists()) {
                    UriFileUtil.copyToFile(application, uri, copyFile)
                }
                copyPath = copyFile.absolutePath
                return copyFile.absolutePath
            }
        }
        // Without a Uri, this is the path given to setSelection, or empty.
        return copyPath
    }

    fun setSelection(name: String, path: String, count: Int) {
        // Takes effect only for Uri-based tasks; activeFlag is set so that splitPdfToImages keeps
        // the caller's pages and count.
        if (imageUri != null) {
            docName = name
            copyPath = path
            pdfPageCount = count
            activeFlag.set(true)
        }
    }

    /**
     * 设置名称。
     */
    suspend fun setName(name: String) {
        val dao = ZybDocCommon.database.scanDao()
        // The stored record is renamed if one exists; the in-memory name is updated in every case.
        val entity = dao.queryById(getDocId())
        if (entity != null) {
            entity.name = name
            dao.update(entity)
        }
        docName = name
    }

    open suspend fun splitPdfToImages() {
        val path = getFilePath()
        logger.i(
            "splitPdfToImages start splitPdfCompleted: $activeFlag pdfPageCount:$pdfPageCount imageBeans size:" +
                "${getImageList().size} path: $path"
        )
        val file = File(path)
        // Split at most once, and only when the copied file exists.
        if (!activeFlag.get() && path.isNotEmpty() && file.exists()) {
            val pageCount = PdfReader.getPageCount(file)
            // 图片总数上限为 30
            val remain = 30 - getImageList().size
            if (pageCount > remain) {
                withContext(Dispatchers.Main) {
                    ToastUtil.show("\u5f53\u524d\u4e0a\u4f20\u603b\u8ba1\u8d85\u8fc730\u9875\uff0c\u4ec5\u5904\u7406\u524d30\u9875")
                }
            }
            // When remain is 0 or less, no page is added, but the task is still marked active.
            if (remain > 0) {
                PdfReader.pdfToImages(path, ZybDocCommon.imagesDirectory, remain)
                    .forEachIndexed { index, imagePath ->
                        val bean = ImageBean(imagePath, imagePath, fromPdf = true, index = index)
                        bean.advancedPath = imagePath
                        bean.uCrop = "all"
                        bean.name = "pdf"
                        getImageList().add(bean)
                    }
            }
            activeFlag.set(true)
            // pdfPageCount is set to the number of pages split, capped by remain. getConvertFileType
            // compares the image count against this value.
            pdfPageCount = minOf(pageCount, remain)
        }
        logger.i(
            "splitPdfToImages end splitPdfCompleted: $activeFlag pdfPageCount:$pdfPageCount imageBeans size:" +
                "${getImageList().size} path: $path"
        )
    }

    suspend fun executeUpload(type: ConvertFileType, convertType: ConvertType): Result<String>? {
        // For PDF, the copied file is uploaded. Without a copy this returns null, and syncStart
        // then neither converts nor sets a failure state.
        if (type == ConvertFileType.PDF) {
            val path = getFilePath()
            if (path.isEmpty()) {
                return null
            }
            return ConvertTaskHolder.startUpload(path, type).await()
        }
        // For images, the whole page list goes to ConvertTaskHolder.prepareUpload.
        return ConvertTaskHolder.prepareUpload(getImageList(), convertType, type).await()
    }

    open suspend fun syncStart(): ConvertState {
        // Only UNKNOWN runs the pipeline and only CONVERT_SUCCESS refreshes; in any other state
        // the current state is returned unchanged.
        if (getStateLive().value == ConvertState.UNKNOWN) {
            markTaskStart()
            // Splitting must come before getConvertFileType, which depends on pdfPageCount and on
            // the pages added here.
            splitPdfToImages()
            asyncCopyOriginImages(getImageList())
            val type = getConvertFileType()
            logger.i(" syncStart convertFileType: $type")
            uploadTaskState.setFileType(if (type == ConvertFileType.PDF) 2 else 1)
            uploadTaskState.setUploadStartTime(System.currentTimeMillis())
            uploadTaskState.setStep(2)
            syncUpdateState(ConvertState.UPLOAD_IN_PROGRESS)
            val uploadTask = ConvertTaskHolder.getUploadTask(getConvertFileType())
            // A successful earlier upload for this file type is reused; otherwise the upload runs
            // now and this coroutine waits for it.
            val uploadResult = if (uploadTask != null && uploadTask.getResult().isSuccess) {
                val result = uploadTask.getResult()
                logger.i(" syncStart upload completed: $type result:$result")
                result
            } else {
                logger.i(" syncStart upload not completed: $type")
                executeUpload(type, getConvertType())
            }
            if (uploadResult != null) {
                if (uploadResult.isFailure) {
                    syncUpdateState(ConvertState.UPLOAD_FAILURE)
                    uploadTaskState.setErrorMessage("upload failed")
                    uploadTaskState.report()
                } else {
                    val fileKey = uploadResult.getOrThrow()
                    applyUploadRecord(uploadTask)
                    syncUpdateState(ConvertState.UPLOAD_SUCCESS)
                    // Processing runs in the background, and modes is computed right away, so
                    // pages not yet processed are sent as "1".
                    asyncAdvanceImages(getImageList())
                    val name = resolveDocName(type)
                    // PDF uploads carry the single tag "pdf"; image uploads carry the distinct
                    // page names.
                    val tags = if (type == ConvertFileType.PDF) {
                        setOf("pdf")
                    } else {
                        getImageList().map { it.name }.toSet()
                    }
                    // One mode per page in list order: "2" if the page has a processed image,
                    // otherwise "1".
                    val modes = getImageList().map { if (it.advancedPath.length > 0) "2" else "1" }
                    convert(type, name, fileKey, tags, modes)
                }
            }
        } else if (getStateLive().value == ConvertState.CONVERT_SUCCESS) {
            // An expired result starts the pipeline again from UNKNOWN. Otherwise scanTag is
            // refreshed, and the state passes through CONVERT_IN_PROGRESS, so observers see the
            // change.
            if (isDocExpired()) {
                syncRestart()
            } else {
                syncUpdateState(ConvertState.CONVERT_IN_PROGRESS)
                dealConvertResult(ConvertState.CONVERT_SUCCESS)
                syncUpdateState(ConvertState.CONVERT_SUCCESS)
            }
        }
        // Falls back to UNKNOWN when the LiveData holds null.
        return getStateLive().value ?: ConvertState.UNKNOWN
    }

    open suspend fun syncRestart(): ConvertState {
        syncUpdateState(ConvertState.UNKNOWN)
        return syncStart()
    }

    open suspend fun syncUpdateState(state: ConvertState) {
        withContext(Dispatchers.Main) {
            // LiveData.value may only be set on the main thread, hence the switch.
            stateLive.value = state
        }
    }

    protected suspend fun convert(
        type: ConvertFileType,
        name: String,
        fileKey: String,
        tags: Set<String>,
        modes: List<String>
    ) {
        logger.i("--- convert start --- ")
        // An empty file key means the upload gave nothing usable; the state becomes UPLOAD_FAILURE
        // without any network call.
        if (fileKey.isNotEmpty()) {
            syncUpdateState(ConvertState.CONVERT_IN_PROGRESS)
            uploadTaskState.setConvertStartTime(System.currentTimeMillis())
            uploadTaskState.setStep(3)
            // PDF is sent as file type 1 with the PDF extension, images as file type 2 with the
            // JPG extension; the size field is always 0.
            val (fileType, fileExt) = if (type == ConvertFileType.PDF) {
                Pair(1, SupportFileType.PDF.typeExt)
            } else {
                Pair(2, SupportFileType.JPG.typeExt)
            }
            val request = ConvertRequest(fileExt, fileKey, name, 0L, fileType, tags, modes)
            logger.i("convert convertRequest :$request")
            val result = submitFlow(request)
            logger.i("convert convertResult :${result.getState()}")
            val state = result.getState()
            when (state) {
                ConvertState.CONVERT_IN_PROGRESS -> {
                    logger.i("start ConvertState loop")
                    // The server id becomes the document tag. The cached preview belonged to the
                    // old id, so it is dropped before polling every 2000 ms.
                    convertTag = result.getId()
                    pendingPreview = null
                    logger.i("start ConvertTimer")
                    val timer = ConvertTimer.Builder().intervalMillis(2000L).convertId(convertTag).build()
                    logger.i("start ConvertTimer syncStart")
                    val finalState = timer.syncStart(ConvertState.CONVERT_IN_PROGRESS)
                    val success = finalState == ConvertState.CONVERT_SUCCESS
                    logger.i("start ConvertTimer syncStart result : $success")
                    if (!success) {
                        // The error message is the final state's numeric state value.
                        uploadTaskState.setErrorMessage(finalState.state.toString())
                    }
                    uploadTaskState.setConvertEndTime(System.currentTimeMillis())
                    uploadTaskState.setDocId(convertTag)
                    logger.i("convertTimer update convert state: $finalState")
                    dealConvertResult(finalState)
                    syncUpdateState(finalState)
                    logger.i("fileKey: $fileKey")
                }
                else -> {
                    // Any other state, such as too frequent, failure, abort or an immediate
                    // result, is applied as is, without polling.
                    dealConvertResult(state)
                    syncUpdateState(state)
                    uploadTaskState.setConvertEndTime(System.currentTimeMillis())
                    uploadTaskState.setDocId(convertTag)
                    logger.i("fileKey: $fileKey")
                }
            }
        } else {
            syncUpdateState(ConvertState.UPLOAD_FAILURE)
        }
        logger.i("--- convert end --- ")
    }

    private suspend fun submitFlow(request: ConvertRequest): ConvertReporter {
        val reporter = ConvertReporter()
        if (checkAborted(reporter)) {
            return reporter
        }
        // Server numbering for the conversion type: extract text 1, Excel 2, Word 0.
        val convertType = when (getConvertType()) {
            ConvertType.EXTRACT_TEXT -> 1
            ConvertType.EXCEL -> 2
            ConvertType.WORD -> 0
        }
        val checkInput = DxappDocconvertSubmitCheck.Input.buildInput(convertType)
        uploadTaskState.setConvertStartTime(System.currentTimeMillis())
        uploadTaskState.setStep(3)
        val checkResult = DocNet.request(checkInput)
        // onSuccess is inline, so the return inside it leaves submitFlow itself and skips the
        // submit call.
        checkResult.onSuccess { check ->
            if (checkAborted(reporter)) {
                return reporter
            }
            // A refused check ends with CONVERT_TOO_FREQUENT and makes no submit call.
            if (!check.isAllow) {
                reporter.setState(ConvertState.CONVERT_TOO_FREQUENT)
                uploadTaskState.setErrorMessage("convert check allow too frequent")
            } else {
                logger.i("submitFlow isAllow")
                reporter.setState(ConvertState.CONVERT_WAITING)
                val tagText = request.tags.joinToString(",")
                val modeText = request.modes.joinToString(",")
                val submitInput = DxappDocconvertSubmit.Input.buildInput(
                    request.fileExt, request.fileKey, request.fileName, request.fileSize, request.fileType,
                    convertType, tagText, modeText
                )
                // A successful submit gives the id and the state; an Excel conversion with
                // excelFlag set maps to CONVERT_NO_EXCEL, and any other case uses the server's
                // state.
                DocNet.request(submitInput).fold(
                    onSuccess = { submit ->
                        logger.i("DxappDocconvertSubmit state : ${submit.state}")
                        reporter.setId(submit.id)
                        reporter.setState(
                            if (submit.excelFlag && convertType == 2) {
                                ConvertState.CONVERT_NO_EXCEL
                            } else {
                                ConvertState.fromState(submit.state)
                            }
                        )
                        reporter.setSubmit(submit)
                        runCatching { StatLogger.instance.onEvent("submit", "apiResult", "1") }
                    },
                    onFailure = { e ->
                        reporter.setState(ConvertState.CONVERT_FAILURE)
                        uploadTaskState.setErrorMessage(e.message ?: "convert submit error")
                        runCatching { StatLogger.instance.onEvent("submit", "apiResult", "0") }
                    }
                )
            }
            // The check is logged as successful whether or not the server allowed the conversion.
            runCatching { StatLogger.instance.onEvent("submitcheck", "apiResult", "1") }
        }.onFailure { e ->
            reporter.setState(ConvertState.CONVERT_FAILURE)
            uploadTaskState.setErrorMessage(e.message ?: "convert check unknown error")
            runCatching { StatLogger.instance.onEvent("submitcheck", "apiResult", "0") }
        }
        return reporter
    }

    open suspend fun dealConvertResult(state: ConvertState) {
        // The preview may come from the 10-second cache; if it fails, scanTag keeps its old value.
        if (state == ConvertState.CONVERT_SUCCESS) {
            getPreviewInfo(getTag()).onSuccess {
                scanTag = it.tag
            }
            return
        }
        if (state == ConvertState.CONVERT_FAILURE) {
            // The greatest page name in string order is used, e.g. names "a" and "b" give "b";
            // with no pages, fixed text is used. Other states leave scanTag unchanged.
            scanTag = if (getImageList().isNotEmpty()) {
                getImageList().maxOf { it.name }
            } else {
                "\u56fe\u7247"
            }
        }
    }

    suspend fun getPreviewInfo(docId: String): Result<DxappDocconvertPreview> {
        val currentTime = System.currentTimeMillis()
        // The cache is not keyed by docId, and failed results are cached too. A call 9 s after the
        // last one reuses its result, while one after 11 s goes to the network.
        val cacheTime = pendingPreview?.first ?: 0L
        // 10 秒内复用上次的预览结果
        if (pendingPreview != null && currentTime - cacheTime <= 10000L) {
            return pendingPreview!!.second
        }
        val result = DocNet.request(DxappDocconvertPreview.Input.buildInput(docId))
        pendingPreview = Pair(System.currentTimeMillis(), result)
        return result
    }

    suspend fun isDocExpired(): Boolean {
        val docId = getTag()
        if (docId.isEmpty()) {
            // A task with no conversion tag counts as expired, so syncStart converts again.
            return true
        }
        val error = getPreviewInfo(docId).exceptionOrNull()
        if (error == null) {
            logger.i(" --- doc convert is not expired --- ")
            return false
        }
        // 错误码 160006 表示转换结果已过期
        val expired = error is NetError && error.errorCode.code == 160006
        if (expired) {
            logger.i(" --- doc convert is expired --- ")
        }
        return expired
    }

    open suspend fun markSuccess() {
        val scanDao = ZybDocCommon.database.scanDao()
        val record = scanDao.queryById(getDocId())
        logger.i("--- markSuccess record: $record ---")
        val currentTime = System.currentTimeMillis()
        // An existing record is updated with the current name, page count, tag, cover and type,
        // and marked exported. Otherwise a new record is inserted, but only when there are pages.
        if (record != null) {
            record.name = docName
            record.imageNum = getImageList().size
            record.tag = convertTag
            // The cover is the first page's displayed image.
            record.cover = getImageList().first().resolvePath()
            record.updateTime = currentTime
            record.type = getScanType()
            record.exportStatus = 1
            if (!TextUtils.isEmpty(scanTag)) {
                record.scanTag = scanTag
            }
            // scanTag is written only when it is set, so an earlier stored value is not cleared.
            scanDao.update(record)
        } else if (getImageList().isNotEmpty()) {
            val ownerId = ZybDocCommon.provider.getOwnerId()
            val recordScanTag = if (!TextUtils.isEmpty(scanTag)) {
                scanTag
            } else {
                getImageList().maxOf { it.name }
            }
            val entity = ScanEntity(
                getDocId(), ownerId, docName, currentTime, currentTime, getImageList().size, 1,
                getImageList().first().resolvePath(),
                tag = convertTag, type = getScanType(), scanTag = recordScanTag
            )
            scanDao.insert(entity)
        }
        val imageDao = ZybDocCommon.database.imageDao()
        getImageList().forEachIndexed { index, bean ->
            val modeValue = (if (bean.resolvePath() == bean.advancedPath) FilterType.AUTO else FilterType.CROP).modeValue
            val entity = ImageEntity(
                bean.imageId, bean.sourcePath.ifEmpty { bean.path }, bean.correctPath, bean.advancedPath, index, 2, 1,
                bean.progress, bean.uCrop, bean.aiCrop, getDocId(),
                filterType = modeValue, tag = bean.name
            )
            // The insert replaces a row saved before, so a later save updates the page.
            imageDao.insert(entity)
        }
        // From here on, destroy() treats the task as saved and passes its record to
        // DocCacheManager.deleteScans instead of deleting page files.
        destroyed = true
        ConvertTaskHolder.ready = true
        ScanCache.refresh(getDocId())
    }

    /**
     * 删除任务相关的缓存数据。
     */
    fun destroy() {
        // Cleanup runs on IO. The scope is cancelled at the end of this same coroutine, so other
        // running work in it stops as well.
        executeScope.launch(Dispatchers.IO) {
            if (destroyed) {
                val entity = ZybDocCommon.database.scanDao().queryById(getDocId())
                if (entity != null) {
                    DocCacheManager.deleteScans(listOf(entity))
                }
            } else {
                for (bean in getImages()) {
                    DocCacheManager.deleteFile(bean.sourcePath)
                    DocCacheManager.deleteFile(bean.advancedPath)
                    DocCacheManager.deleteFile(bean.correctPath)
                }
            }
            cancelScope()
        }
    }

    /**
     * 重新开始任务。
     */
    fun restart() {
        // Runs syncRestart without waiting; the result is observed through the state LiveData.
        executeScope.launch {
            syncRestart()
        }
    }

    /**
     * 开始任务。
     */
    fun start() {
        // Runs syncStart without waiting; callers follow progress through getStateLive.
        executeScope.launch {
            syncStart()
        }
    }

    /**
     * 更新任务状态。
     */
    fun updateState(convertState: ConvertState) {
        // Runs without waiting; setting CONVERT_ABORT here is what checkAborted detects during
        // submitFlow.
        executeScope.launch {
            syncUpdateState(convertState)
        }
    }

}
