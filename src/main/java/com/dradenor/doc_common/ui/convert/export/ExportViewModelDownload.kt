/*
 * Suspends until a document download ends, yielding the local file path or a failure. Shared
 * exports go in the document directory as name.type, and other downloads get their file from the
 * download helper.
 */
package com.dradenor.doc_common.ui.convert.export

import java.io.File

import kotlinx.coroutines.suspendCancellableCoroutine

import com.baidu.homework.common.net.NetClient
import com.dradenor.doc_common.export.ZybDocCommon
import download.DownloadHelper

internal suspend fun downloadFile(
    isShare: Boolean,
    fileName: String,
    fileType: String,
    fileSize: Long,
    url: String,
) = suspendCancellableCoroutine<Result<String>> { continuation ->
    val file = if (isShare) File(ZybDocCommon.docDirectory, "$fileName.$fileType") else {
        DownloadHelper.getFile("${fileName}", fileSize, fileType)
    }
    if (file != null) {
        val filePath = file.absolutePath
        NetClient.getFileDownloader()?.download(filePath, url, DownloadCallback(continuation, filePath))
    } else {
        // Without a file, the call fails at once rather than starting a download.
        continuation.resume(
            Result.failure(
                Exception("create doc file error")
            ), null
        )
    }
}
