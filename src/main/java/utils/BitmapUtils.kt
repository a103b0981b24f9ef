package utils

import android.graphics.Bitmap
import java.io.File

/** Writes bitmaps to files. */
object BitmapUtils {

    /** JPEG at the given quality (PNG where the file name says .png); false when writing fails. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File, quality: Int): Boolean {
        file.parentFile?.mkdirs()
        val format = if (file.name.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return file.outputStream().use { bitmap.compress(format, quality, it) }
    }
}
