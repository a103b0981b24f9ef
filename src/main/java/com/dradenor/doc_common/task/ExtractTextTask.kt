/*
 * Text-extraction variant of ConvertTask that reports EXTRACT_TEXT and its own label. After a
 * successful conversion it fetches preview info by tag, stores the returned tag in scanTag, and
 * keeps one string per preview item in texts. The constructors pass straight through to
 * ConvertTask.
 */
package com.dradenor.doc_common.task

import logging.Logger

import android.net.Uri

import com.dradenor.doc_common.data.ImageBean

import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType

/**
 * 提取文字
 * 识别后的文字保存到 mTexts
 */
class ExtractTextTask : ConvertTask {

    constructor(imageBeans: List<ImageBean>, uri: Uri?) : super(imageBeans, uri)

    // 提取的文字
    private val texts: MutableList<String> = mutableListOf()
    private val logger = Logger.getLogger("ExtractTextTask")


    constructor(localId: String, name: String, imageBeans: List<ImageBean>, dbTag: String) :
        super(localId, name, imageBeans, dbTag)

    constructor(
        localId: String,
        name: String,
        imageBeans: List<ImageBean>,
        mediaFileUri: Uri?,
        dbTag: String,
        deleted: Boolean,
        convertState: ConvertState
    ) : super(localId, name, imageBeans, mediaFileUri, dbTag, deleted, convertState)

    override fun getConvertType(): ConvertType {
        return ConvertType.EXTRACT_TEXT
    }

    /**
     * Any state other than CONVERT_SUCCESS leaves texts as it was.
     */
    override suspend fun dealConvertResult(state: ConvertState) {
    //  提取文字，根据taskId拉取提取的文本信息
        if (state != ConvertState.CONVERT_SUCCESS) {
            return
        }
        getPreviewInfo(getTag()).onSuccess {
            scanTag = it.tag
            // Clearing first means a repeated success replaces the texts rather than appending to
            // them.
            texts.clear()
            // Each preview item becomes its paragraph contents joined by newlines, e.g. "a" and
            // "b" give "a\nb"; a null previewText gives an empty list.
            texts.addAll(it.previewText?.map { item ->
                item.paragraphList.joinToString("\n") { paragraph ->
                     paragraph.content
                }
            }.orEmpty())
            logger.dFmt("mTexts: $texts")
        }
    }

    override fun getFileTypeLabel(): String {
        return "提取文字"
    }

    /**
     * Returns the live backing list, so caller edits change texts, and a later successful result
     * clears them.
     */
    fun getTexts(): MutableList<String> {
        return texts
    }
}
