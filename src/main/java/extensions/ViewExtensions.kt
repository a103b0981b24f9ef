package extensions

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import java.io.File

/** Takes the view out of its parent, if it has one. */
fun View.remove() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Writes the bitmap to [file] as JPEG of the given [quality]; false when it can't be written. */
fun Bitmap.saveTo(file: File, quality: Int): Boolean = runCatching {
    file.parentFile?.mkdirs()
    file.outputStream().use { compress(Bitmap.CompressFormat.JPEG, quality, it) }
}.getOrDefault(false)
