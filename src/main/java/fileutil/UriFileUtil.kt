package fileutil

import android.content.Context
import android.net.Uri
import java.io.File

/** Files behind content and file Uris. */
object UriFileUtil {

    /** Copies what the Uri holds into target; false when it can't be opened. */
    @JvmStatic
    fun copyToFile(context: Context, uri: Uri, target: File): Boolean {
        // A missing file makes openInputStream throw FileNotFoundException; only a null stream
        // returns false.
        val input = context.contentResolver.openInputStream(uri) ?: return false
        // Creates missing parent folders so the output stream can open; an existing target is
        // overwritten.
        target.parentFile?.mkdirs()
        input.use { i -> target.outputStream().use { o -> i.copyTo(o) } }
        return true
    }

    /** The last path segment of the Uri ("" when it has none). */
    @JvmStatic
    fun getFileName(uri: Uri): String = uri.lastPathSegment?.substringAfterLast('/') ?: ""
}
