/*
 * Starts a streaming HTTP request for a web page, taking body, headers and URL from its JSON
 * parameter, and forwards each streamed chunk to the page's callback, cancelling the stream by
 * uuid once the page is gone.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import httpstream.HttpStreamClient
import httpstream.StreamListener
import org.json.JSONObject

@FeAction(name = "wakeup_httpStreamRequest")
class HttpStreamRequestAction : WebAction() {

    override fun onAction(
        activity: Activity?,
        param: JSONObject?,
        callback: HybridWebView.ReturnCallback?
    ) {
        // A missing activity, parameter or callback, or a finishing activity, means no request
        // starts and the page gets no reply.
        if (activity != null && !activity.isFinishing && param != null && callback != null) {
            // A missing "params" object ends the action silently; absent headers become an empty
            // object and an absent url an empty string.
            val mBody = param.optJSONObject("params") ?: return

            val headers = param.optJSONObject("headers")
            val mHeaders = headers ?: JSONObject()
            val requestUrl = param.optString("url")

            HttpStreamClient.request(
                mBody,
                mHeaders,
                requestUrl,
                object : StreamListener {
                    override fun onStream(json: String, uuid: String) {
                        // Stop the stream once the page that asked for it is gone
                        if (activity.isFinishing || callback.getWebView() == null ||
                            callback.getWebView().isAttachedToWindow.not()
                        ) {
                            HttpStreamClient.cancel(uuid)
                        } else {
                            callback.call(json)
                        }
                    }
                }
            )
        }
    }
}
