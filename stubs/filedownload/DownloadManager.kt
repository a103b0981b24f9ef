package filedownload

// Stand-in for the company's file download library (closed, not served): the members the app's
// web action FileDownLoadProcess calls. It downloads for real over HTTP (here from the backend
// stand-in) into the app's download folder, one task per file.

import android.os.Environment
import appcontext.AppContextHolder
import java.io.File

object DownloadManager {
    private val running = HashMap<String, DownloadTask>()

    /** Starts downloading [url] as the file [name].[type] of [size] bytes; its task, or null without a URL. */
    @JvmStatic
    fun createTask(url: String, name: String, size: Long, type: String, showToast: Boolean): DownloadTask? {
        if (url.isEmpty()) return null
        val task = DownloadTask(url, target(name, type), size, showToast)
        synchronized(running) { running[task.key] = task }
        task.start()
        return task
    }

    /** Whether that file is being downloaded now. */
    @JvmStatic
    fun isCached(name: String, size: Long, type: String): Boolean = getTask(name, size, type) != null

    @JvmStatic
    fun getTask(name: String, size: Long, type: String): DownloadTask? =
        synchronized(running) { running[target(name, type).absolutePath] }

    /** Whether that file was downloaded whole before. */
    @JvmStatic
    fun isCompleted(name: String, size: Long, type: String): Boolean =
        target(name, type).let { it.isFile && it.length() == size }

    @JvmStatic
    fun getCompletedPath(name: String, size: Long, type: String): String = target(name, type).absolutePath

    internal fun finished(task: DownloadTask) {
        synchronized(running) { running.remove(task.key) }
    }

    private fun target(name: String, type: String): File {
        val context = AppContextHolder.getContext()
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "download")
        val fileName = if (type.isEmpty() || name.endsWith(".$type")) name else "$name.$type"
        return File(dir, fileName)
    }
}
