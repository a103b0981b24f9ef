/*
 * Answers the web page's "getWordUrl" action with the preview document list of a conversion task,
 * packed as a JSON array under "url". docType 0 picks the WORD task, 1 picks the EXCEL task, and
 * any other value falls back to ConvertTaskHolder's first task. A missing task, a null list or a
 * thrown exception still calls back, with an empty array.
 */
package com.dradenor.doc_common.action

import logging.Logger
import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.task.ConvertTaskHolder
import org.json.JSONArray
import org.json.JSONObject

@FeAction(name = "getWordUrl")
internal class DocPreviewUrls : WebAction() {

    companion object {
        /**
         * 格式类型: {"docType": 0}
         * */
        private const val DOC_TYPE = "docType"
        private const val WORD_TYPE = 0
        private const val EXCEL_TYPE = 1
    }

    private val log = Logger.create("DocPreviewUrls")

    /**
     * 格式: {url: [url, url]}
     * */
    private fun callbackData(word: List<String>? = null): JSONObject {
        val data = JSONObject()
        val urls = JSONArray()
        word?.forEach { url ->
            urls.put(url)
        }
        data.put("url", urls)
        log.debug("callbackData: $data")
        return data
    }

    override fun onAction(activity: Activity?, params: JSONObject?, callback: HybridWebView.ReturnCallback?) {
        log.debug("onAction params: $params")
        try {
            // optInt gives 0 when the key is absent or not a number, so params without docType are
            // treated as WORD; only null params give null and reach the else branch.
            val docType = params?.optInt(DOC_TYPE)
            val word = when{
                docType == WORD_TYPE -> {
                    ConvertTaskHolder.findTask(ConvertType.WORD)
                        ?.previewDocs()
                }
                docType == EXCEL_TYPE -> {
                    ConvertTaskHolder.findTask(ConvertType.EXCEL)
                        ?.previewDocs()
                }
                else -> {
                    ConvertTaskHolder.getFirstTask()?.previewDocs()
                }
            }
            val data = callbackData(word)
            callback?.call(data)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            val data = callbackData()
            callback?.call(data)
        }
    }
}
