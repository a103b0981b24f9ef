package com.dradenor.doc_common.util

import java.io.File

object FileUtil {
    /** The file's name without its extension. */
    @JvmStatic
    fun getFileName(file: File): String = file.nameWithoutExtension
}
