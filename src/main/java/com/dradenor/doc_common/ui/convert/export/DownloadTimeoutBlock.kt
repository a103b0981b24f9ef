package com.dradenor.doc_common.ui.convert.export

import kotlinx.coroutines.CoroutineScope

/**
 * 下载超时
 */
internal suspend fun ExportViewModel.downloadTimeoutBlock(
    scope: CoroutineScope,
    fileName: String,
    fileSize: Long,
    fileType: String,
    url: String,
    isShare: Boolean,
) = download(
    fileName,
    fileSize,
    fileType,
    url,
    isShare
)
