package com.dradenor.multipart_upload.utils

import android.webkit.MimeTypeMap

/**
 * Stand-in for the upload SDK's file helper (the SDK can't be had): the MIME type of a file, which
 * the library's share helper reads, from its extension.
 */
object FileHashes {
    @JvmStatic
    fun getMimeType(path: String): String {
        val ext = path.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }
}
