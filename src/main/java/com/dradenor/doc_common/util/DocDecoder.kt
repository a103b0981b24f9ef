package com.dradenor.doc_common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dradenor.doc_common.export.ZybDocCommon
import java.io.ByteArrayOutputStream
import java.io.File

/** Prepares a picture for upload: scaled into maxWidth x maxHeight and re-encoded to about maxBytes. */
object DocDecoder {

    /** A JPEG file beside the library's images; the source itself when it can't be decoded. */
    @JvmStatic
    fun decode(path: String, maxWidth: Int, maxHeight: Int, maxBytes: Int): File {
        // The first pass reads only the size and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return File(path)
        var sample = 1
        // Halves until both sides fit: 4000x3000 into 1280x1280 gives sample 4 (1000x750).
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return File(path)
        var quality = 90
        var bytes: ByteArray
        do {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > maxBytes && quality > 10)
        bitmap.recycle()
        // Named by the source path's hash, so the same source always overwrites the same file.
        val target = File(ZybDocCommon.imagesDirectory, "compress_" + HashUtil.hash(path) + ".jpg")
        target.writeBytes(bytes)
        return target
    }
}
