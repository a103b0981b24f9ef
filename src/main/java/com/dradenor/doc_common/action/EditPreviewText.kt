/*
 * Serves the "editPreviewText" web action, which reads, copies or edits the page texts of the
 * EXTRACT_TEXT conversion task. opType 1 returns all texts, 2 copies the given content to the
 * clipboard, and 3 replaces one page's text in the list returned by getTexts(). Each handled op
 * replies with status 1 or 0 plus a pageText array. An unknown or missing opType sends no callback
 * at all.
 */
package com.dradenor.doc_common.action

import logging.Logger
import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ExtractTextTask
import com.dradenor.doc_common.util.Clipboard
import org.json.JSONArray
import org.json.JSONObject

@FeAction(name = "editPreviewText")
internal class EditPreviewText: WebAction() {

    companion object {
        /**
         * opType: 1 获取数据，2 复制数据， 3 更新文本
         * */
        private const val OP_TYPE = "opType"
        private const val GET_OP = 1
        private const val COPY_OP = 2
        private const val UPDATE_OP = 3

        /**
         * status: 1 成功, 0 失败
         * */
        private const val OP_STATUS = "status"
        private const val SUCCESS_STATUS = 1
        private const val FAILURE_STATUS = 0

        private const val PAGE_INDEX = "pageIndex"
        private const val PAGE_TEXT = "pageText"
        private const val EDIT_CONTENT = "content"
    }
    private val log = Logger.create("EditPreviewText")

    /**
     * pageText defaults to empty, so copy and update replies carry an empty array; the callback is
     * sent before the log line.
     */
    private fun callbackData(callback: HybridWebView.ReturnCallback?, status: Int, text: List<String> = listOf()) {
        val data = JSONObject().apply {
            put(OP_STATUS, status)
            val pageText = JSONArray()
            text.forEach {
                pageText.put(it)
            }
            put(PAGE_TEXT, pageText)
        }
        callback?.call(data)
        log.debug("callbackData: $data")
    }

    override fun onAction(activity: Activity?, params: JSONObject?, callback: HybridWebView.ReturnCallback?) {
        log.debug("onAction params: $params")
        val opType = params?.optInt(OP_TYPE)
        when {
            opType == GET_OP -> {
                // GET reports success even when no ExtractTextTask is found or the cast fails, and
                // then sends an empty pageText.
                val texts = (ConvertTaskHolder.findTask(ConvertType.EXTRACT_TEXT) as? ExtractTextTask)
                    ?.getTexts()
                callbackData(callback, SUCCESS_STATUS, texts ?: listOf())
            }
            opType == COPY_OP -> {
                // opType is only set when params is present
                val text = params!!.optString(EDIT_CONTENT)
                val isSuccess = Clipboard.copyText(activity, text)
                if (isSuccess) callbackData(callback, SUCCESS_STATUS)
                else callbackData(callback, FAILURE_STATUS)
            }
            opType == UPDATE_OP -> {
                // pageIndex starts at 1
                val index = params!!.optInt(PAGE_INDEX) - 1
                val text = params.optString(EDIT_CONTENT)

                val texts = (ConvertTaskHolder.findTask(ConvertType.EXTRACT_TEXT) as? ExtractTextTask)
                    ?.getTexts()

                // Index values past the last page also fail, e.g. pageIndex 5 with 3 texts gives
                // index 4, outside 0..2, so the reply is status 0 and nothing is written.
                if (texts != null && index in texts.indices) {
                    texts[index] = text
                    callbackData(callback, SUCCESS_STATUS)
                } else {
                    callbackData(callback, FAILURE_STATUS)
                }
            }
        }
    }
}
