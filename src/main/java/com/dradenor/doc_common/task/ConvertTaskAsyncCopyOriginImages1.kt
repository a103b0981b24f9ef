package com.dradenor.doc_common.task

import com.dradenor.doc_common.data.ImageBean
import kotlinx.coroutines.CoroutineScope

/**
 * ConvertTask 中执行的源数据图片的文件复制任务
 */
private class ConvertTaskAsyncCopyOriginImages(
    private val imageBeans: List<ImageBean>,
    private val task: ConvertTask
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val imageBeanList = imageBeans.filter { it.sourcePath.isEmpty() }
        //有待复制的图片时，标记复制未完成
        if (imageBeanList.isNotEmpty()) {
            // The flag is cleared only when something needs copying; with nothing to copy it is
            // simply set true below.
            task.originCopyDone.set(false)
            task.logger.info("--- asyncCopyOriginImages start --- ")
        }
        //逐个复制源图片
        for (imageBean in imageBeanList) {
            imageBean.copyOrigin()
        }
        // Reached only after every copy returns; if copyOrigin throws, the flag stays false.
        task.originCopyDone.set(true)
        task.logger.info("--- asyncCopyOriginImages end --- ")

    }
}
