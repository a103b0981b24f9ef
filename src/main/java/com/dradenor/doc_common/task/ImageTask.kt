package com.dradenor.doc_common.task

import kotlinx.coroutines.launch

class ImageTask {

    /**
     * Created on first use, so an ImageTask that never applies a mark op never builds a TaskScope.
     */
    private val taskScope by lazy { TaskScope() }

    fun applyMarkOp(newResultPath: String?, newCorrectPath: String) {
        taskScope.launch {
            // Without a separate result path, the corrected image becomes the result
            val finalPath = newResultPath ?: newCorrectPath
            callCopySourceToScanDir(newCorrectPath, imageName = getImageName())
            callUpdateResultPath(finalPath)
            removeCachedImage()
            // Awaited so the coroutine ends only after the cache injection finishes.
            callInjectCache().await()
        }
    }

}
