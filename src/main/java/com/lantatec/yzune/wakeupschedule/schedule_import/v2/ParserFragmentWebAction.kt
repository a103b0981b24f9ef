/*
 * Handles a web page action carrying a url. It sends an encrypted request, answers the page with
 * an error code, and then drives the fragment or web view based on the reply. A reply of exactly
 * "true" reports success. In white-list mode with an importType from 0 to 9, it then signals the
 * page through callback_viaEncrypted; otherwise it stops loading. Any other reply reports failure
 * and pushes the loaded result text to the page.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.NetResponse
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.chooser.utils.EncryptNet
import com.syronix.action.model.HYWakeup_loadAndExecuteJsModel
import netrequest.NetRequest
import org.json.JSONObject

class ParserFragmentWebAction(
    private val webView: ParserCacheHybridWebView,
    private val fragment: ParserFragment
) : WebAction() {
    val gson = Gson()

    /**
     * Sends a serialized Result with errCode 0 on success or 1 on failure. Nothing is sent when no
     * callback was given.
     */
    fun callback(returnCallback: HybridWebView.ReturnCallback?, isSuccess: Boolean) {
        returnCallback?.call(gson.toJson(HYWakeup_loadAndExecuteJsModel.Result().apply {
            errCode = if (isSuccess) 0L else 1L
        }))
    }

    override fun onAction(
        context: Activity?,
        args: JSONObject?,
        returnCallback: HybridWebView.ReturnCallback?
    ) {
        // A missing context, args or url returns without calling back at all.
        if (context == null || args == null || !args.has("url")) return
        EncryptNet.request(context, NetRequest(args.optString("url"), null, 1, String::class.java), { result: String? ->
            if (result == null) {
                callback(returnCallback, false)
                return@request
            }
            // Defaults to -1 when absent, so only an explicit 1 selects the flag path.
            val isWhiteListMode = args.optInt("whiteList", -1)
            if ("true" == result) {
                callback(returnCallback, true)
                if (isWhiteListMode == 1 && fragment.importType >= 0 && fragment.importType < 10) {
                    webView.loadUrl(
                        "javascript:callback_viaEncrypted(" + JSONObject()
                            .put("flag", true) + ")"
                    )
                    return@request
                }
                fragment.stopLoading()
            } else {
                callback(returnCallback, false)
                val jsonText = fragment.loadResultText(fragment.importType)
                // Posted so that loadUrl runs through the web view's own message queue.
                webView.post { webView.loadUrl("javascript:callback_viaEncrypted($jsonText)") }
            }

        }, object : NetResponse.ErrorListener {
            override fun onErrorResponse(error: NetError) {
                // Network errors report failure only; the page gets no result text.
                callback(returnCallback, false)
            }
        })
    }
}
