package com.dradenor.doc_common.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
        // dot <= 0 also treats ".nomedia" as having no extension.
        return if (dot <= 0) "" else name.substring(dot)
    }

    /** A record's time as the lists show it, e.g. "2023-11-15 14:13". */
    @JvmStatic
    fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
}
