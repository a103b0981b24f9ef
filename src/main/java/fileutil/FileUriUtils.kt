package fileutil

import android.net.Uri
import androidx.core.content.FileProvider
import appcontext.AppContextHolder
import com.dradenor.doc_common.common.DocFileProvider
import java.io.File

/** Content Uris that other apps can read, for the app's own files. */
object FileUriUtils {

    /** The file's Uri through the document library's FileProvider. */
    @JvmStatic
    fun getUriForFile(file: File): Uri {
        val context = AppContextHolder.getApplication()
        // FileProvider throws IllegalArgumentException when the file lies outside the paths that
        // provider shares.
        return FileProvider.getUriForFile(context, DocFileProvider.getFileProviderAuthority(context), file)
    }
}
