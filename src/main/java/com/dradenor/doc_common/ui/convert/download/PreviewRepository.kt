/*
 * Wraps the document-conversion network calls: each suspend method builds one request input from a
 * document id or share id and returns whatever DocNet.request yields. Share expiry is multiplied
 * out from days, so 3 days is sent as 259200 seconds.
 */
package com.dradenor.doc_common.ui.convert.download

import com.dradenor.doc_common.DocNet
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertPreview
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShare
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShareDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSharePreviewClient

/**
 * 预览文件、下载文件
 */
class PreviewRepository {
    /**
     * Owned documents are addressed by docId, while the share methods take a shareId instead.
     */
    suspend fun getPreviewInfo(docId: String) = DocNet.request(DxappDocconvertPreview.Input.buildInput(docId))

    suspend fun getDownloadPath(docId: String) =
        DocNet.request(DxappDocconvertDownload.Input.buildInput(docId))

    //分享信息，有效期按天换算为秒
    suspend fun getShareInfo(docId: String, shareDays: Int) =
        DocNet.request(DxappDocconvertShare.Input.buildInput(docId, (86400 * shareDays)))

    //分享预览
    suspend fun getSharePreviewInfo(shareId: String) =
        DocNet.request(DxappDocconvertSharePreviewClient.Input.buildInput(shareId))
    
    //分享下载
    suspend fun getShareDownloadInfo(shareId: String) =
        DocNet.request(DxappDocconvertShareDownload.Input.buildInput(shareId))
    
}
