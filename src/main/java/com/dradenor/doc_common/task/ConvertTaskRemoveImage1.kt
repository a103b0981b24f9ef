package com.dradenor.doc_common.task

import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ZybDocCommon
import kotlinx.coroutines.CoroutineScope

/**
 * ConvertTask 中执行移除数据相关的协程任务
 */
private class ConvertTaskRemoveImage(
    private val imageBean: ImageBean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The database row goes first; if a later file delete fails, the record is already gone.
        ZybDocCommon.database.imageDao()
            .deleteById(imageBean.imageId)
        // All three paths are deleted whether or not each file was ever produced.
        DocCacheManager.deleteFile(imageBean.sourcePath)
        DocCacheManager.deleteFile(imageBean.correctPath)
        DocCacheManager.deleteFile(imageBean.advancedPath)

    }
}
