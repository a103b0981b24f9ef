/*
 * Holds one process-wide list of convert tasks and one upload task per ConvertFileType. The last
 * task in the list counts as current: obtainTask reuses it or appends a new one, and moveTaskToEnd
 * and requeueTask bring a chosen task to that position. Upload tasks are created on demand and
 * reused for their file type. complete and unbind cancel every upload, empty both collections,
 * then destroy the removed tasks inside executeScope; unbind also resets both flags.
 */
package com.dradenor.doc_common.task

import android.net.Uri
import com.dradenor.doc_common.data.ConvertFileType
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import kotlinx.coroutines.launch

object ConvertTaskHolder {

    @Volatile
    var active: Boolean = false

    @Volatile
    var ready: Boolean = false

    /**
     * Built lazily on its first use, which only happens in complete or unbind.
     */
    private val executeScope by lazy { TaskScope() }
    private val tasks = mutableListOf<ConvertTask>()

    @Volatile
    private var uploadTasks = mutableMapOf<ConvertFileType, UploadTask>()

    fun obtainTask(convertType: ConvertType): ConvertTask {
        // Only the last task is checked; e.g. with tasks [EXCEL, WORD], asking for EXCEL appends a
        // new empty ConvertTaskExcel rather than reusing the first one.
        if (tasks.lastOrNull()?.getConvertType() != convertType) {
            createTaskFromImages(convertType)
            // 此时自动添加了一个任务到末尾
        }
        return tasks.last()
    }

    fun createTaskFromImages(
        convertType: ConvertType,
        list: List<ImageBean> = emptyList(),
        uri: Uri? = null,
    ): ConvertTask {
        // Each branch appends exactly one task, so tasks.last() is the task just built.
        when (convertType) {
            ConvertType.WORD -> tasks.add(ConvertTaskWord(list, uri))
            ConvertType.EXTRACT_TEXT -> tasks.add(ExtractTextTask(list, uri))
            ConvertType.EXCEL -> tasks.add(ConvertTaskExcel(list, uri))
        }
        return tasks.last()
    }

    fun createTaskWithState(
        convertType: ConvertType,
        localId: String,
        name: String,
        imageBeans: List<ImageBean>,
        uri: Uri?,
        dbTag: String,
        isEditModel: Boolean,
        convertState: ConvertState
    ): ConvertTask {
        when (convertType) {
            ConvertType.WORD -> tasks.add(ConvertTaskWord(localId, name, imageBeans, uri, dbTag, isEditModel, convertState))
            ConvertType.EXTRACT_TEXT -> tasks.add(ExtractTextTask(localId, name, imageBeans, uri, dbTag, isEditModel, convertState))
            ConvertType.EXCEL -> tasks.add(ConvertTaskExcel(localId, name, imageBeans, uri, dbTag, isEditModel, convertState))
        }
        return tasks.last()
    }

    fun createTaskWithId(
        convertType: ConvertType,
        localId: String,
        name: String,
        imageBeans: List<ImageBean>,
        convertId: String
    ): ConvertTask {
        when (convertType) {
            ConvertType.WORD -> tasks.add(ConvertTaskWord(localId, name, imageBeans, convertId))
            ConvertType.EXTRACT_TEXT -> tasks.add(ExtractTextTask(localId, name, imageBeans, convertId))
            ConvertType.EXCEL -> tasks.add(ConvertTaskExcel(localId, name, imageBeans, convertId))
        }
        return tasks.last()
    }

    /**
     * Null when the list is empty; otherwise the task most recently added or moved to the end.
     */
    val lastTask get() = tasks.lastOrNull()

    /** The task the convert screens and the preview pages work on. */
    fun getFirstTask() = tasks.lastOrNull()

    /**
     * Returns the earliest matching task, unlike obtainTask, which looks only at the last one.
     */
    fun findTask(convertType: ConvertType) = tasks.firstOrNull { it.getConvertType() == convertType }

    fun moveTaskToEnd(task: ConvertTask) {
        // remove drops the first equal element and does nothing if the task is absent, so an
        // unknown task is simply appended.
        tasks.remove(task)
        tasks.add(task)
    }

    /**
     * 启动图片上传
     */
    fun prepareUpload(
        imageBeans: List<ImageBean>,
        type: ConvertType,
        convertFileType: ConvertFileType
    ): UploadTask {
        // One UploadTask per file type is kept, so repeated calls reuse it and start another image
        // upload on it.
        val uploadTask = uploadTasks[convertFileType] ?: UploadTask().also { uploadTasks[convertFileType] = it }
        uploadTask.uploadImages(imageBeans, type)
        return uploadTask
    }

    /**
     * 启动Pdf上传，已有任务失败时重新上传
     */
    fun startUpload(pdfPath: String, convertFileType: ConvertFileType): UploadTask {
        val upload = uploadTasks[convertFileType]
        return if (upload == null) {
            UploadTask().also {
                uploadTasks[convertFileType] = it
                it.uploadPdf(pdfPath)
            }
        } else if (!upload.isActive() && upload.getResult().exceptionOrNull() != null) {
            upload.also { it.uploadPdf(pdfPath) }
        } else {
            upload
        }
    }

    /**
     * 获取上传任务
     */
    fun getUploadTask(type: ConvertFileType) = uploadTasks[type]

    suspend fun resetTasks() {
        // Tasks stay in the list; only their state is reset.
        tasks.forEach { it.updateState(ConvertState.UNKNOWN) }
    }

    fun requeueTask(convertTask: ConvertTask) {
        tasks.remove(convertTask)
        tasks.add(convertTask)
    }

    fun complete() {
        // 立即取消上传任务
        uploadTasks.forEach { it.value?.cancel() }
        uploadTasks.clear()
        // 关闭task
        val scheduled = tasks.toList()
        tasks.clear()
        executeScope.launch {
            scheduled.forEach {
                // Tasks that are already destroyed are skipped.
                if (!it.isDestroyedFlag()) {
                    it.destroy()
                }
            }
        }
    }

    fun unbind() {
        // Same teardown as complete, but the flags are cleared first.
        ready = false
        active = false
        uploadTasks.forEach { it.value?.cancel() }
        uploadTasks.clear()
        val scheduled = tasks.toList()
        tasks.clear()
        executeScope.launch {
            scheduled.forEach {
                if (!it.isDestroyedFlag()) {
                    it.destroy()
                }
            }
        }
    }
}
