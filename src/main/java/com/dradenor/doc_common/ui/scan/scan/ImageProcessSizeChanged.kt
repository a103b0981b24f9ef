/*
 * Reacts to a size change of the touch area. It stores the new size, then computes the largest
 * size at which the image fits inside that area with its aspect ratio kept. The result goes into
 * showImageSize for the UI to read.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import com.dradenor.doc_common.util.DocLogger

private class ImageProcessSizeChanged(
    private val imageSize: IntSize,
    private val touchAreaSize: MutableState<IntSize>,
    private val showImageSize: MutableState<Size>
) : (IntSize) -> Unit {


    override fun invoke(size: IntSize) {
        touchAreaSize.value = size
        // Fit the image into the touch area while keeping its aspect ratio
        val flag1 = (1.0f * imageSize.width) / (size.width.coerceAtLeast(1))
        val flag2 = (1.0f * imageSize.height) / (size.height.coerceAtLeast(1))
        // The larger ratio marks the limiting side; e.g. a 2000x1000 image in a 1000x1000 area
        // gives 2.0 vs 1.0, so Size(1000, 500).
        showImageSize.value =
            if (flag1 > flag2) {
                Size(size.width.toFloat(), imageSize.height / flag1)
            } else {
                Size(imageSize.width / flag2, size.height.toFloat())
            }
        DocLogger.instance.logger().debug(
            "ImageProcessStateUI onSizeChanged: ${showImageSize.value}"
        )

    }

}
