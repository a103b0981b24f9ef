package com.dradenor.doc_common.util

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Zip archives of files. */
object ZipUtils {
    /** Writes the existing [paths] into a new zip at [zipPath], each under its file name. */
    @JvmStatic
    fun zipFiles(zipPath: String, paths: List<String>) {
        // Missing parent folders are created first.
        File(zipPath).parentFile?.mkdirs()
        // An existing file at zipPath is overwritten; two inputs with the same name make the zip
        // throw a duplicate-entry error.
        ZipOutputStream(File(zipPath).outputStream()).use { zip ->
            paths.map(::File).filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }
}
