/*
 * Exports a document to files, uploads, shares, the photo album or office formats, working from
 * either a conversion task or a scan task. Which source is used depends on which constructor
 * argument is set. Every action reads or updates a single UiState flow. Most actions set a busy
 * flag, do their work in a viewModelScope coroutine and clear the flag when done, and the flag
 * also blocks a second call while one is running. Results go back through the onSuccess and
 * onFailure lambdas that the caller passes in, and some actions only show a toast.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertRename
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.pdf.DocPdfGenerator
import com.dradenor.doc_common.pdf.PdfExportOptions
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.util.AlbumUtil
import com.dradenor.doc_common.util.ShareFileUtil
import com.dradenor.multipart_upload.ZybFileUploader
import com.dradenor.multipart_upload.task.MuUploadTask
import appcontext.AppContextHolder as ContextHolder
import download.DownloadHelper
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import com.dradenor.doc_common.http.DownloadState
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.Logger
import toast.ToastUtils

/**
 * Either argument can be null. getExportType gives scanId priority, so when both are passed the
 * scan paths run and convertTask is used only by methods that read it directly, such as
 * downloadDoc and exportTxt.
 */
class ExportViewModel(
    private val convertTask: ConvertTask? = null,
    private val scanId: String? = null
) : ViewModel() {

    /**
     * NONE means both constructor arguments were null. In that case the branching methods
     * (exportPDF, share, rename, saveToAlbum, toOffice) do nothing, and asyncGetDocInf reports "no
     * export source".
     */
    enum class ExportType {
        NONE, SCAN, CONVERT
    }

    /**
     * imageBeans and name describe a conversion, while images and scanId describe a scan. Each
     * show flag guards one group of actions against a second call, and several actions share a
     * flag, which makes them exclude one another.
     */
    data class UiState(
        val imageBeans: List<ImageBean>? = emptyList(),
        val name: String? = "",
        val showDownloadDialog: Boolean = false,
        val showShareWaitingDialog: Boolean = false,
        val showImageWaitingDialog: Boolean = false,
        val showExportDialog: Boolean = false,
        val showUploadWaitingDialog: Boolean = false,
        val showPDFWaitingDialog: Boolean = false,
        val showLinkWaitingDialog: Boolean = false,
        val images: List<ImageTask>? = emptyList(),
        val scanId: String? = "",
    )

    private val logger = Logger.getLogger("ExportViewModel")

    /**
     * Because null is passed explicitly, imageBeans and name start as null rather than the
     * defaults when there is no convertTask. Scan fields stay at their defaults until the init
     * coroutine fills them.
     */
    private val mutableUiState = MutableStateFlow(
        UiState(
            imageBeans = convertTask?.getImages(),
            name = convertTask?.getFileName(),
        )
    )
    /**
     * Read-only view of the state. Every write goes through mutableUiState.update.
     */
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    companion object {
        /**
         * Whatever arguments the caller passes are handed to the view model unchanged, so the
         * caller decides which export source it gets.
         */
        fun provideFactory(
            convertTask: ConvertTask? = null,
            scanId: String? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory always builds an ExportViewModel, whatever
            // modelClass is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ExportViewModel(convertTask, scanId) as T
            }
        }
    }

    init {
        // The load is asynchronous, so name and images stay empty until it finishes. If
        // getOrCreateTask returns null, the fields become "" and an empty list, but scanId is
        // still recorded.
        scanId?.let { scanId ->
            viewModelScope.launch {
                val task = ScanTaskManager.getOrCreateTask(scanId)
                mutableUiState.update {
                    it.copy(
                        name = task?.name ?: "",
                        images = task?.getValidImageTasks() ?: emptyList(),
                        scanId = scanId
                    )
                }
            }
        }
    }

    /**
     * 下载word
     */
    fun downloadDoc(onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        // This returns silently while a download is showing. exportTxt sets the same flag, so the
        // two calls exclude each other.
        if (uiState.value.showDownloadDialog) return
        mutableUiState.update { it.copy(showDownloadDialog = true) }
        viewModelScope.launch {
            try {
                // The tag is used as the document id. getDocInfo rejects only an empty, non-null
                // id, and a null id goes on to the request.
                val result = downloadTimeout(
                    convertTask?.getTag(), false
                )
                // The callbacks run on the viewModelScope dispatcher, which is the main thread. A
                // failed Result reaches onFailure rather than throwing.
                result.onSuccess {
                    onSuccess(it)

                }.onFailure {
                    onFailure(it)

                }
            } finally {
                // The finally block clears the flag on success, on failure and on cancellation
                // alike.
                mutableUiState.update { it.copy(showDownloadDialog = false) }
            }
        }
    }


    /**
     * 保存为txt
     */
    fun exportTxt(onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        if (uiState.value.showDownloadDialog) return
        mutableUiState.update { it.copy(showDownloadDialog = true) }
        viewModelScope.launch {
            try {

                // The joined values are each image's lastCorrectPath, separated by newlines. For
                // example, three images a, b, c give "a\nb\nc", and no images leaves "".
                var content = ""
                convertTask?.getImages()?.forEachIndexed { index, item ->
                    content = if (index == 0) {
                        item.lastCorrectPath
                    } else {
                        content + "\n" + item.lastCorrectPath
                    }
                }

                // Without a task the name is "". If createFile returns null, nothing is written
                // and null is passed on to notifyTxtSuccess.
                val urlFile = DownloadHelper.createFile(convertTask?.getFileName() ?: "", 0, "txt")
                urlFile?.writeText(content)
                withContext(Dispatchers.Main) {
                    notifyTxtSuccess(urlFile, onSuccess)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifyTxtFailure(onFailure, e)
                }
            } finally {
                mutableUiState.update { it.copy(showDownloadDialog = false) }
            }
        }
    }

    /**
     * 输出pdf文件
     */
    fun exportPDF(onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        // The conversion branch uses showExportDialog and the scan branch uses
        // showPDFWaitingDialog, so the two flows do not block each other.
        if (getExportType() == ExportType.CONVERT) {
            if (uiState.value.showExportDialog) {
                return
            }
            mutableUiState.update { it.copy(showExportDialog = true) }
            viewModelScope.launch {
                try {
                    // 取第一个任务
                    val task = ConvertTaskHolder.getFirstTask() ?: return@launch
                    val urlFile =
                        DownloadHelper.createFile(
                            task.getFileName(),
                            0,
                            "pdf"
                        )

                    // 使用图片路径生成PDF
                    val imagePaths = task.getImages()
                        .map { it.resolvePath() }
                    // If the file could not be created, pdf stays null and neither callback fires.
                    val pdf = urlFile?.let {
                        DocPdfGenerator.generate(
                            imagePaths,
                            it,
                            PdfExportOptions.Default
                        )
                    }
                    withContext(Dispatchers.Main) {
                        pdf?.onSuccess {
                            onSuccess(it)
                        }?.onFailure {
                            onFailure(it)
                        }
                    }
                } finally {
                    mutableUiState.update { it.copy(showExportDialog = false) }
                }
            }
        } else if (getExportType() == ExportType.SCAN && !uiState.value.showPDFWaitingDialog) {
            mutableUiState.update {
                it.copy(showPDFWaitingDialog = true)
            }
            viewModelScope.launch {
                try {
                    // A missing task or export result leaves result null, and then no callback is
                    // invoked.
                    val task = scanId?.let { ScanTaskManager.getTaskByScanId(scanId) }
                    val result = task?.exportPDF()?.await()
                    withContext(Dispatchers.Main) {
                        result?.onSuccess { path ->
                            onSuccess(path)
                        }?.onFailure { error ->
                            onFailure(error)
                        }
                    }
                } finally {
                    mutableUiState.update { it.copy(showPDFWaitingDialog = false) }

                }
            }
        }
    }


    /**
     * 删除task
     */
    fun removeScanTask() {
        // Cached images are removed before the task is dropped from the manager, because the
        // lookup needs the task to still be registered. With a null scanId this does nothing.
        scanId?.let {
            val task = ScanTaskManager.getTaskByScanId(it)
            task?.removeCachedImages()
            ScanTaskManager.removeTask(scanId)
        }
    }


    /**
     * This fetches the server metadata (file name, size, type and links) for a converted document.
     * Only an empty, non-null id fails locally.
     */
    private suspend fun getDocInfo(docId: String?): Result<DxappDocconvertDownload> {
        if (docId?.isEmpty() == true) {
            logger.e("docId is empty")
            return Result.failure(Exception("docId is empty"))
        }

        val input = DxappDocconvertDownload.Input.buildInput(docId)
        return DocNet.request(input)
    }

    private suspend fun download(
        fileName: String?,
        fileSize: Long,
        fileType: String?,
        downloadLink: String?,
        isDownLoadPc: Boolean
    ): Result<String> {
        // The download is started from the main thread; it runs on its own thread and is waited
        // for off the main thread. The PC (share) copy and the kept one both go to the documents
        // folder.
        val task = withContext(Dispatchers.Main) {
            DownloadHelper.createDownloadTask(downloadLink ?: "", fileName ?: "", fileSize, fileType ?: "")
        } ?: return Result.failure(Exception("create doc file error"))
        // The loop polls every 50 ms until the task stops. delay is cancellable, so the timeout in
        // downloadTimeout can end the wait.
        withContext(Dispatchers.IO) {
            while (task.isRunning) delay(50)
        }
        // Success is decided only by the final state. Any state other than SUCCESS becomes
        // "download failed", with no detail.
        return if (task.getState() == DownloadState.SUCCESS) Result.success(task.filePath)
        else Result.failure(Exception("download failed"))
    }

    /**
     * The metadata request runs first and outside the timeout, so the time limit covers only the
     * file download.
     */
    private suspend fun downloadTimeout(
        docId: String?,
        isDownLoadPc: Boolean = false,
    ): Result<String> {
        val result = getDocInfo(docId)
        // Because onFailure is inline, this return leaves downloadTimeout immediately with the
        // lookup error.
        result.onFailure {
            return Result.failure(it)
        }
        return try {
            // 1000 × 60 × 5 = 300,000 ms, which is five minutes for the download.
            withTimeout(1000 * 60 * 5L) {
                // This cannot throw here, because a failed lookup has already returned above.
                val result = result.getOrThrow()
                download(
                    result.fileName,
                    result.fileSizeBytes,
                    result.fileType,
                    result.downloadLink,
                    isDownLoadPc
                )
            }
        } catch (e: TimeoutCancellationException) {
            // 超时按未知错误返回
            Result.failure(Exception("unknown error"))
        }
    }

    /**
     * 生成文件并上传，或查询文档信息，回调文件名和链接
     */
    private suspend fun asyncGetDocInf(onSuccess: (String, String) -> Unit, onFailure: (Throwable) -> Unit) {
        // There are three outcomes. A scan becomes a PDF that is uploaded, a text extraction
        // becomes a txt file that is uploaded, and any other conversion is looked up on the
        // server. For uploads, the callbacks fire from the upload listener, which can be after
        // this function has returned.
        if (getExportType() == ExportType.SCAN) {
            val task = scanId?.let { ScanTaskManager.getTaskByScanId(it) }
                ?: return onFailure(Exception("scan task not found"))
            // The file is named after the scan, so a task named "Notes" gives Notes.pdf in the pdf
            // directory. The source paths are used, not the corrected ones.
            val pdfFile = File(ZybDocCommon.pdfDirectory, task.name + ".pdf")
            val imagePaths = task.getValidImageTasks().map { it.resolveSourcePath() }
            DocPdfGenerator.generate(imagePaths, pdfFile, PdfExportOptions.Default)
                .onSuccess { path ->
                    val uploadTask = ZybFileUploader.createUploadTask(path)
                    uploadTask?.setUploadListener(object : MuUploadTask.UploadListener {
                        override fun onUploadSuccess(url: String) {
                            onSuccess(File(path).name, url)
                        }

                        override fun onUploadFailed(e: Throwable) {
                            onFailure(e)
                        }
                    })
                    uploadTask?.start()
                    // If the upload task could not be created, start is skipped through the safe
                    // call and a failure is reported instead.
                    if (uploadTask == null) onFailure(Exception("create upload task error"))
                }.onFailure {
                    onFailure(it)
                }
            return
        }
        // NONE ends here with a failure, so the code below handles only CONVERT.
        if (getExportType() != ExportType.CONVERT) return onFailure(Exception("no export source"))
        // The text is built by the same newline join as exportTxt, but it is written to the txt
        // directory as name + ".txt" before uploading.
        if (convertTask?.getConvertType() == ConvertType.EXTRACT_TEXT) {
            var content = ""
            convertTask.getImages().forEachIndexed { index, imageBean ->
                content = if (index == 0) {
                    imageBean.lastCorrectPath
                } else {
                    content + "\n" + imageBean.lastCorrectPath
                }
            }
            val txtFile = File(ZybDocCommon.txtDirectory, convertTask.getFileName() + ".txt")
            txtFile.writeText(content)
            val uploadTask = ZybFileUploader.createUploadTask(txtFile.path)
            uploadTask?.setUploadListener(object : MuUploadTask.UploadListener {
                override fun onUploadSuccess(url: String) {
                    onSuccess(txtFile.name, url)
                }

                override fun onUploadFailed(e: Throwable) {
                    onFailure(e)
                }
            })
            uploadTask?.start()
            if (uploadTask == null) onFailure(Exception("create upload task error"))
            return
        }
        // For other conversion types nothing is uploaded. The server's file name and PC download
        // URL are passed on directly.
        getDocInfo(convertTask?.getTag()).onSuccess {
            onSuccess(it.fileName, it.pcDownloadUrl)
        }.onFailure {
            onFailure(it)
        }
    }

    /**
     * Without a conversion task, including scan mode, this falls back to EXTRACT_TEXT.
     */
    fun getConvertType(): ConvertType {
        return convertTask?.getConvertType() ?: ConvertType.EXTRACT_TEXT
    }

    /**
     * The order of the checks gives scanId priority over convertTask.
     */
    fun getExportType(): ExportType {
        return when {
            scanId != null -> ExportType.SCAN
            convertTask != null -> ExportType.CONVERT
            else -> ExportType.NONE
        }
    }

    /**
     * 获取关联PC端的链接
     */
    fun getLinkToPc(onSuccess: (String, String) -> Unit, onFailure: (Throwable) -> Unit) {
        // The waiting flag is cleared when a result or an error is reported, never by a
        // finally block.
        viewModelScope.launch {
            // The flag is set inside the coroutine and nothing guards against repeated calls, so
            // each call starts its own request.
            mutableUiState.update { it.copy(showLinkWaitingDialog = true) }
            try {
                asyncGetDocInf({ fileName, url ->
                    mutableUiState.update { it.copy(showLinkWaitingDialog = false) }
                    onSuccess(fileName, url)
                }, { error ->
                    mutableUiState.update { it.copy(showLinkWaitingDialog = false) }
                    onFailure(error)
                })
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops. Other exceptions, for example
                // from writing the text file, clear the flag and are reported.
                if (e is CancellationException) throw e
                mutableUiState.update { it.copy(showLinkWaitingDialog = false) }
                onFailure(e)
            }
        }
    }


    /**
     * 系统分享文档或图片
     */
    fun share(context: Context, shareType: ShareType) {
        // The conversion branch sets showShareWaitingDialog, which is the same flag that
        // shareImages checks.
        if (getExportType() == ExportType.CONVERT) {
            if (uiState.value.showShareWaitingDialog) return
            mutableUiState.update { it.copy(showShareWaitingDialog = true) }
            viewModelScope.launch {
                try {
                    // word 分享系统，先下载word，再分享
                    if (convertTask?.getConvertType() == ConvertType.EXTRACT_TEXT) {
                        var content = ""
                        convertTask.getImages().forEachIndexed { index, imageBean ->
                            content = if (index == 0) {
                                imageBean.lastCorrectPath
                            } else {
                                content + "\n" + imageBean.lastCorrectPath
                            }
                        }
                        val urlFile = File(ZybDocCommon.txtDirectory, convertTask.getFileName() + ".txt")
                        urlFile.writeText(content)
                        ShareFileUtil.share(context, shareType, urlFile.path)
                    } else {
                        val downLoadDoc = convertTask?.getTag()
                        // isDownLoadPc is true here. Only success is handled, so a failed or
                        // timed-out download shares nothing and reports nothing.
                        downloadTimeout(downLoadDoc, true).onSuccess {
                            ShareFileUtil.share(context, shareType, it)
                        }
                    }
                } finally {
                    mutableUiState.update { it.copy(showShareWaitingDialog = false) }
                }
            }
        } else if (getExportType() == ExportType.SCAN) {
            // A scan shares the source paths of the images held in state, zipped under the current
            // name. This goes through shareImages, which applies its own busy check.
            uiState.value.images?.let { imageBeans ->
                val images = imageBeans.map { it.resolveSourcePath() }
                shareImages(context, uiState.value.name ?: "", shareType, images)
            }
        }

    }

    /**
     * 重命名
     */
    fun rename(newName: String) {
        // Conversion names are set even when empty. Scan renames are skipped when newName is
        // empty.
        viewModelScope.launch {
            if (getExportType() == ExportType.CONVERT) {
                convertTask?.setName(newName)
                mutableUiState.update { it.copy(name = newName) }
            } else if (getExportType() == ExportType.SCAN) {
                if (newName.isNotEmpty()) {
                    val task = scanId?.let { ScanTaskManager.getTaskByScanId(it) }
                    val input =
                        DxappDocconvertRename.Input.buildInput(
                            scanId, newName
                        )
                    // Both server listeners are empty, so the result of the server rename is never
                    // acted on.
                    Net.request(
                        ContextHolder.getContext(),
                        input,
                        object : Net.SuccessListener<DxappDocconvertRename>() {
                            override fun onResponse(response: DxappDocconvertRename?) {
                            }
                        },
                        object : Net.ErrorListener() {
                            override fun onErrorResponse(e: NetError?) {
                            }
                        },
                    )

                    // The local task and the state are renamed right after the request is sent,
                    // without waiting for the server response.
                    task?.rename(newName)
                    mutableUiState.update { it.copy(name = newName) }
                }
            }
        }
    }

    /**
     * 保存到相册
     */
    fun saveToAlbum() {
        if (getExportType() == ExportType.CONVERT) {
            if (uiState.value.showImageWaitingDialog) return
            mutableUiState.update { it.copy(showImageWaitingDialog = true) }
            viewModelScope.launch {
                try {
                    try {
                        // Like exportPDF, this uses ConvertTaskHolder's first task rather than
                        // convertTask.
                        val task = ConvertTaskHolder.getFirstTask()
                        task?.getImages()?.forEachIndexed { index, element ->
                            val file = File(element.resolvePath())
                            if (file.exists()) {
                                // Missing files are skipped but keep their index. With no task, or
                                // no existing files, nothing is saved and the success toast is
                                // still shown.
                                AlbumUtil.saveImage(index, file)
                            }
                        }
                        // The success toast is shown once the loop ends, and a failure toast
                        // after a caught exception.
                        ToastUtils.show("图片保存成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.show("图片保存失败")
                    }
                } finally {
                    mutableUiState.update { it.copy(showImageWaitingDialog = false) }
                }
            }
        } else if (getExportType() == ExportType.SCAN) {
            if (uiState.value.showImageWaitingDialog) return
            mutableUiState.update { it.copy(showImageWaitingDialog = true) }
            viewModelScope.launch {
                try {
                    try {
                        val task = scanId?.let { ScanTaskManager.getTaskByScanId(it) }
                        // Only valid image tasks are saved, each from its source path, in the same
                        // way as the conversion branch.
                        task?.getValidImageTasks()?.forEachIndexed { index, imageTask ->
                            val file = File(imageTask.resolveSourcePath())
                            if (file.exists()) {
                                AlbumUtil.saveImage(index, file)
                            }
                        }
                        ToastUtils.show("图片保存成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        logger.i("saveToAlbum Exception:${e.message}")
                        ToastUtils.show("图片保存失败")
                    }
                } finally {
                    mutableUiState.update { it.copy(showImageWaitingDialog = false) }
                }
            }
        }
    }

    /**
     * 分享图片
     */
    fun shareImages(
        context: Context,
        zipName: String,
        shareType: ShareType,
        filePaths: List<String>
    ) {
        // The busy flag is shared with the conversion branch of share, so either one blocks the
        // other while it runs.
        if (uiState.value.showShareWaitingDialog) return
        mutableUiState.update { it.copy(showShareWaitingDialog = true) }
        viewModelScope.launch {
            try {
                ShareFileUtil.shareDocImages(context, shareType, filePaths, zipName)
            } finally {
                mutableUiState.update { it.copy(showShareWaitingDialog = false) }
            }
        }
    }

    /**
     * 生成office文档
     */
    fun toOffice(context: Context, convertType: ConvertType) {
        // The busy check applies only once the scan task exists. Without a task, nothing happens
        // and the flag is not touched.
        if (getExportType() == ExportType.SCAN) {
            val task = scanId?.let { ScanTaskManager.getTaskByScanId(it) }
            if (task != null) {
                if (uiState.value.showPDFWaitingDialog) return
                mutableUiState.update { it.copy(showPDFWaitingDialog = true) }
                viewModelScope.launch {
                    try {
                        // The scan's pages (origin, corrected) go to the convert flow.
                        val pages = task.getValidImageTasks()
                            .map { Triple<String?, String?, String?>("", it.originPath, it.correctPath) }
                        // Nothing is exported when the scan has no valid images.
                        if (pages.isNotEmpty()) DocExporter.imagesToOffice(context, convertType, pages, "4")
                    } finally {
                        mutableUiState.update { it.copy(showPDFWaitingDialog = false) }
                    }
                }
            }
        } else if (getExportType() == ExportType.CONVERT) {
            if (uiState.value.showExportDialog) return
            mutableUiState.update { it.copy(showExportDialog = true) }
            viewModelScope.launch {
                val images = convertTask?.getImages()
                // Each triple holds the cosKey, the source path and the corrected path, in that
                // order. The scan branch puts the origin and corrected paths in the second and
                // third slots.
                val imageBeans = mutableListOf<Triple<String?, String?, String?>>()
                images?.forEach {
                    val correctPath = it.correctPath
                    val sourcePath = it.sourcePath
                    val covUrl = it.cosKey
                    imageBeans.add(Triple(covUrl, sourcePath, correctPath))
                }
                // The flag is cleared as soon as the list is built, before imagesToOffice is
                // called, and not in a finally block.
                mutableUiState.update { it.copy(showExportDialog = false) }
                if (imageBeans.isNotEmpty()) {
                    logger.i("imagesToWord toWordList:${imageBeans}")
                    DocExporter.imagesToOffice(context, convertType, imageBeans, "4")
                }
            }
        }
    }

    /** Exports the converted document (each asks for storage first, in the screen) and hands it to the system share. */
    fun convertWord(context: Context) = WordExportCallback(this, context)(true)

    /**
     * Builds ExcelExportCallback from this view model and context and invokes it at once with
     * true, in the same way as convertWord.
     */
    fun convertExcel(context: Context) = ExcelExportCallback(this, context)(true)

    /**
     * Same pattern as convertWord, using TxtExportCallback.
     */
    fun convertTxt(context: Context) = TxtExportCallback(this, context)(true)

    /**
     * Same pattern as convertWord, using PdfExportCallback.
     */
    fun convertPdf(context: Context) = PdfExportCallback(this, context)(true)

    /**
     * 系统分享word
     */
    fun systemShareWord(context: Context, path: String) {
        // This runs in viewModelScope, so the share is cancelled if the view model is cleared. No
        // busy flag is set.
        viewModelScope.launch {
            path.systemShareWord(context)
        }
    }
}
