package com.dradenor.doc_common.task

import com.dradenor.doc_common.data.ImageBean
import kotlinx.coroutines.CoroutineScope

/**
 * ConvertTask 中异步执行的高级处理任务
 */
private class ConvertTaskAsyncAdvanceImages(
    private val imageBeans: List<ImageBean>,
    private val task: ConvertTask
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only images with an empty advancedPath are processed, so images that already have an
        // advanced result are skipped on a rerun.
        val imageBeanList = imageBeans.filter { it.advancedPath.isEmpty() }
        //高级处理图片。
        for (imageBean in imageBeanList) {
            task.advanceImage(imageBean)
        }
        // Logged even when no image needed processing.
        task.logger.info("--- asyncAdvanceImages end --- ")

    }
}
