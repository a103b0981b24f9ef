package download

import android.os.Environment
import appcontext.AppContextHolder
import java.io.File

/** Files the document library exports or downloads, in the app's documents folder. */
object DownloadHelper {

    /**
     * A new empty file "name.ext" in the documents folder; "name(1).ext", "name(2).ext"... when the
     * name is taken. Null when it can't be made. size is the expected length (0 unknown).
     */
    @JvmStatic
    fun createFile(name: String, size: Long, ext: String): File? {
        val context = AppContextHolder.getApplication()
        // When external storage is unavailable, files go to a "documents" folder in internal
        // storage.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File(context.filesDir, "documents")
        // mkdirs returns false for an existing folder, so existence is checked first.
        if (!dir.exists() && !dir.mkdirs()) return null
        val base = name.ifEmpty { "document" }
        var file = File(dir, "$base.$ext")
        var n = 1
        // Takes the first free numbered name: "a.pdf", then "a(1).pdf", "a(2).pdf".
        while (file.exists()) {
            file = File(dir, "$base($n).$ext")
            n++
        }
        // Null when createNewFile fails or another file took the name first.
        return if (file.createNewFile()) file else null
    }

    /** The downloads of this run, by file name, size and type. */
    private val tasks = mutableMapOf<String, DownloadTask>()

    private fun key(name: String, size: Long, type: String) = "$name|$size|$type"

    /** Starts fetching [url] into a new file "name.type" of the documents folder. */
    @JvmStatic
    fun createDownloadTask(url: String, name: String, size: Long, type: String): DownloadTask? {
        // The file may be "name(1).type", so lookups go by key, never by path.
        val file = createFile(name, size, type) ?: return null
        return DownloadTask(url, file.absolutePath, size).also {
            tasks[key(name, size, type)] = it
            it.start()
        }
    }

    @JvmStatic
    fun getDownloadTask(name: String, size: Long, type: String): DownloadTask? = tasks[key(name, size, type)]

    @JvmStatic
    fun isDownloading(name: String, size: Long, type: String) = getDownloadTask(name, size, type)?.isRunning == true

    @JvmStatic
    fun isCompleted(name: String, size: Long, type: String) =
        getDownloadTask(name, size, type)?.getState() == com.dradenor.doc_common.http.DownloadState.SUCCESS

    /** Where the file of that download is ("" for none). */
    @JvmStatic
    fun getDownloadPath(name: String, size: Long, type: String): String = getDownloadTask(name, size, type)?.filePath ?: ""
}
