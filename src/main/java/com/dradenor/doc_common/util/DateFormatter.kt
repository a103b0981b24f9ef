package com.dradenor.doc_common.util

import java.io.File

/** File-name helpers of the library. */
object DateFormatter {
    /** The file's name without folder and extension: "/a/b/photo.jpg" gives "photo". */
    @JvmStatic
    fun getBaseName(path: String): String = File(path).name.substringBeforeLast('.')

    /** The extension with its dot (".jpg"), "" when the name has none. */
    @JvmStatic
    fun getSuffix(path: String): String {
        val name = File(path).name
        val dot = name.lastIndexOf('.')
        return if (dot <= 0) "" else name.substring(dot)
    }
}
