package extensions

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import java.io.File
import utils.BitmapUtils

/** Takes the view out of its parent, if it has one. */
fun View.remove() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Writes the bitmap to [file] as BitmapUtils.saveBitmap does (PNG for a .png name); false when it can't be written. */
fun Bitmap.saveTo(file: File, quality: Int): Boolean = runCatching { BitmapUtils.saveBitmap(this, file, quality) }.getOrDefault(false)
