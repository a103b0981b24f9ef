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
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File(context.filesDir, "documents")
        if (!dir.exists() && !dir.mkdirs()) return null
        val base = name.ifEmpty { "document" }
        var file = File(dir, "$base.$ext")
        var n = 1
        while (file.exists()) {
            file = File(dir, "$base($n).$ext")
            n++
        }
        return if (file.createNewFile()) file else null
    }
}
