/*
 * Receives an image path from the camera, records it as a new uncropped ExcelTask through
 * setCropBeanState, then updates the current image bean and sends a tracking event.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.compose.runtime.MutableState

import com.dradenor.doc_common.data.ExcelTask
import com.dradenor.doc_common.data.ImageBean

import tracking.EventTracker

private class ImageCropCameraCallback(
    private val cropBeanState: MutableState<ExcelTask?>,
    private val curImageBean: MutableState<ImageBean?>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setCropBeanState(
            cropBeanState, ExcelTask(
                state = "none",
                originUrl = it,
                croppedUrl = it,
            )
        )

        // Origin and cropped url share one path while the crop status is none.
        getCurrentImageBean(curImageBean).updateCrop(
            cropStatus = "none",
            originUrl = it,
            croppedUrl = it,
        )
        EventTracker.send("HTT_021", "from", "camera")
    }
}
