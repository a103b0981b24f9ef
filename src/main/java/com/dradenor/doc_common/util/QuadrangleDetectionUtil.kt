/*
 * Finds corner points of a document in an image file. It reads only the image bounds first,
 * decodes a downsampled bitmap, copies its raw pixels, and hands them to the shared provider's
 * recognizer through a suspending bridge. The returned coordinates are scaled back to full-image
 * size, clamped, and serialized to JSON, while a decode or recognition failure yields the string
 * "all".
 */
package com.dradenor.doc_common.util

import android.graphics.BitmapFactory
import android.graphics.Point
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.gson.GsonUtils
import java.nio.ByteBuffer
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object QuadrangleDetectionUtil {

    suspend fun detect(path: String?): String {
        val thresholdSize = 320
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)

        val width = options.outWidth
        val height = options.outHeight
        val inSampleSize = calculateInSampleSize(width, height, thresholdSize)

        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        // A file that cannot be decoded gives "all" instead of points.
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return "all"
        val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(byteBuffer)
        val buffer = byteBuffer.array()
        val w = bitmap.width
        val h = bitmap.height

        var ret: FloatArray = process(buffer, w, h, inSampleSize).getOrElse {
            return "all"
        }

        val points = ArrayList<android.graphics.Point>()
        // Coordinates arrive as flat x,y pairs; each is truncated to Int and clamped to the
        // original image's width and height.
        ret.toList().chunked(2).forEach {
            val x: Int = it[0].toInt().let {
                if (it < 0) 0 else if (it > width) width else it
            }
            val y: Int = it[1].toInt().let {
                if (it < 0) 0 else if (it > height) height else it
            }
            points.add(android.graphics.Point(x, y))
        }
        return GsonUtils.toJson(points)
    }


    private fun calculateInSampleSize(outWidth: Int, outHeight: Int, reqSize: Int): Int {
        var inSampleSize = 1
        val halfWidth = outWidth / 2 
        val halfHeight = outHeight / 2 
        // Doubles the factor while both halves still reach reqSize. For 4000x3000 with 320, halves
        // are 2000 and 1500, and the factor goes 1, 2, 4, 8, then stops because 2000/8 is 250, so
        // it returns 8 and the bitmap decodes at about 500x375.
        while (halfWidth / inSampleSize >= reqSize && halfHeight / inSampleSize >= reqSize) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    // Recognition failures are delivered as a failed Result instead of being thrown.
    private suspend fun process(
        buffer: ByteArray, width: Int, height: Int, inSampleSize: Int
    ): Result<FloatArray> {
        return suspendCancellableCoroutine {
            ZybDocCommon.provider
                .processImage(buffer, width, height) { code, json ->
                    val success = code == 0
                    // Unparseable JSON becomes null and is reported like a nonzero code.
                    val ret = runCatching { GsonUtils.fromJson(json, FloatArray::class.java) }.getOrNull()
                    if (success && ret != null) {
                        // Multiplying by inSampleSize maps points from the downsampled bitmap back
                        // to original pixels.
                        val ps = FloatArray(ret.size) { 
                            ret[it] * inSampleSize
                        }
                        it.resume(Result.success(ps))
                    } else {
                        it.resume(Result.failure(IllegalArgumentException("recognition is invalid")))
                    }
                }
        }
    }
}
