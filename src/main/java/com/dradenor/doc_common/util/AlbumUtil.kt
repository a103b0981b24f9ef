package com.dradenor.doc_common.util

import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import appcontext.AppContextHolder
import java.io.File

/** The phone's photo album. */
object AlbumUtil {
    /** Copies the picture into the album (Pictures/), named by the time and its place [index] in a batch. */
    @JvmStatic
    fun saveImage(index: Int, file: File) {
        val resolver = AppContextHolder.getApplication().contentResolver
        val values = ContentValues().apply {
            // Example: "doc_1700000000000_2.png"; a file with no extension is saved as .jpg.
            put(MediaStore.Images.Media.DISPLAY_NAME, "doc_${System.currentTimeMillis()}_$index.${file.extension.ifEmpty { "jpg" }}")
            // Only png gives image/png; every other extension is stored as JPEG.
            put(MediaStore.Images.Media.MIME_TYPE, if (file.extension.equals("png", true)) "image/png" else "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // A failed insert throws instead of returning quietly.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("album insert failed")
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
