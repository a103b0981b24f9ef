/*
 * Runs document detection on one camera preview frame. It builds a scaled bitmap from the raw
 * frame, copies its pixels into a byte array and passes them to the SDK's document detector. The
 * detector callback scales the found coordinates back, then updates or clears the scan rectangle
 * on the main thread. Finally it resets the shared detecting flag so a later frame can be handled.
 */
package com.dradenor.camera.subtab.tab

import androidx.lifecycle.LifecycleCoroutineScope
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import camerasdk.CameraSdk

internal suspend fun onPreviewFrame(
    imgArray: ByteArray,
    imageWidth: Int,
    imageHeight: Int,
    angle: Int,
    imageFormat: Int,
    coroutineScope: LifecycleCoroutineScope,
    framePtsMilli: Long
) {
    val startTimeStamp = System.currentTimeMillis()
    val pair = ScanFileSubTab.createPreviewBitmap(
        null,
        imgArray,
        imageWidth,
        imageHeight,
        angle,
        imageFormat
    )
    // With no bitmap, the detecting flag is reset at once. Otherwise it is reset only at the end
    // of the detector callback.
    if (pair != null) {
        val scaledBitmap = pair.first
        // The buffer is sized to byteCount, so copyPixelsToBuffer fills it exactly, and array()
        // works because allocate gives a heap-backed buffer.
        val bitmapByteBuffer = ByteBuffer.allocate(scaledBitmap.byteCount)
        scaledBitmap.copyPixelsToBuffer(bitmapByteBuffer)

        val bytes = bitmapByteBuffer.array()

        val bWidth = scaledBitmap.width
        val bHeight = scaledBitmap.height

        val endTimeStamp = System.currentTimeMillis()
        ScanFileSubTab.getLog(null).info(
            "onPreviewFrame imgArray :" + imgArray.size + " bWidth: " + bWidth
                    + " bHeight:" + bHeight + " angle:" + angle
                    + " image cost time:" + (endTimeStamp - startTimeStamp)
                    + " imageFormat:" + imageFormat
        )
        val detector = CameraSdk.Companion.getInstance().getDocumentDetector()
        detector.detect(bytes, bWidth, bHeight) { success, result ->
            if (success && null != result) {
                // Scale the detected coordinates back by the bitmap's scale factor
                val scaleWidth = pair.second
                // Each value is multiplied by pair.second. For example, a factor of 4 turns a
                // detected 100 into 400.
                val resultRectScaled = FloatArray(result.size)
                for (index in result.indices) {
                    resultRectScaled[index] =
                        result[index] * scaleWidth.toFloat()
                }

                coroutineScope.launch(Dispatchers.Main) {
                    // The line width is 1.5% of the frame width, so a 1280 px frame gives 19.2.
                    ScanFileSubTab.getScanRectView(null)?.updateRect(
                        resultRectScaled,
                        imageWidth * 0.015f
                    )
                }
            } else {
                coroutineScope.launch(Dispatchers.Main) {
                    ScanFileSubTab.getScanRectView(null)?.clearRect()
                }
            }

            // The cost is measured against framePtsMilli, so it only makes sense if that value is
            // on the same nanoTime-based millisecond clock.
            val endTimestampFinal = System.nanoTime() / 1000000
            ScanFileSubTab.getLog(null).debug("--- result: $result cost milli: ${(endTimestampFinal - framePtsMilli)}")
            ScanFileSubTab.getDetecting(null).set(false)
        }
    } else {
        ScanFileSubTab.getDetecting(null).set(false)
    }
}
