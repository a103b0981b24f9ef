package com.dradenor.doc_common.util

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtil {
    /** The file's name without its extension. */
    @JvmStatic
    fun getFileName(file: File): String = file.nameWithoutExtension

    /** Size in bytes of the document at uri (a picked file), 0 when it can't be read. */
    @JvmStatic
    fun getFileSize(context: Context?, uri: Uri?): Long {
        if (context == null || uri == null) return 0
        return try {
            // A null descriptor gives 0.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0
        } catch (e: Exception) {
            // Any failure, such as a missing permission or file, gives 0.
            0
        }
    }
}
